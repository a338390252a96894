/*
 * Keeps per-gesture state between calls: lastX and lastY hold the previous point of the tracked
 * pointer, and activePointerIndex is recomputed after every event for use on the next one. A
 * gesture has to begin with ACTION_DOWN, which creates the VelocityTracker that drag moves feed
 * and that UP or CANCEL recycle. The ScaleListener is built with this handler, and isScaling
 * reports the detector's own progress flag.
 */
package utiles;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns raw touches into drag deltas (onPoint2D) and flings (onPoint4D) for a PointCallback, while
 * the same events also go to a ScaleGestureDetector, whose scale steps arrive as onPoint3D.
 */
class GestureHandler
{
    private final ScaleGestureDetector scaleDetector;
    private VelocityTracker velocityTracker;
    private boolean isDragging;
    private float lastX;
    private float lastY;
    /**
     * -1 means no pointer is tracked; the index lookup then uses pointer id 0.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;
    private final float minFlingVelocity;
    private final float touchSlop;
    PointCallback listener;

    GestureHandler(Context context, PointCallback callback)
    {
        final ViewConfiguration configuration =
            ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        listener = callback;
        ScaleListener scaleListener = new ScaleListener(this);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    /**
     * The index saved from the previous event may not fit this one (findPointerIndex gives -1 for
     * an absent id); the thrown exception then falls back to the event's first pointer.
     */
    private float getSafeX(MotionEvent event)
    {
        try
        {
            return event.getX(activePointerIndex);
        }
        catch (Exception e)
        {
            return event.getX();
        }
    }

    private float getSafeY(MotionEvent event)
    {
        try
        {
            return event.getY(activePointerIndex);
        }
        catch (Exception e)
        {
            return event.getY();
        }
    }

    private boolean handleTouch(MotionEvent event)
    {
        // ACTION_MASK strips the pointer-index bits, so a POINTER_UP for any finger lands in its
        // case.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null)
                    velocityTracker.addMovement(event);
                lastX = getSafeX(event);
                lastY = getSafeY(event);
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = getSafeX(event);
                final float y = getSafeY(event);
                float dx = (x - lastX), dy = (y - lastY);
                // Until the slop is passed, lastX stays at the down point, so distance is measured
                // from there: with touchSlop 16, a move of (10, 10) is 14.1 and ignored, while a
                // later (12, 12) is 17, starts the drag and reports the full (12, 12).
                if (!isDragging)
                    isDragging = Math.sqrt((dx * dx) + (dy * dy))
                        >= touchSlop;
                // Only drag moves update the last point and feed the velocity tracker.
                if (isDragging)
                {
                    listener.onPoint2D(dx, dy);
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null)
                        velocityTracker.addMovement(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                if (velocityTracker != null)
                {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = AppUtils.getGreen(
                    event.getAction());
                final int pointerId = event.getPointerId(pointerIndex);
                // When the tracked finger lifts, tracking moves to the other of the first two
                // pointers, and the last point is reset to it so the next delta does not jump.
                if (pointerId == activePointerId)
                {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                if (isDragging && velocityTracker != null)
                {
                    lastX = getSafeX(event);
                    lastY = getSafeY(event);
                    velocityTracker.addMovement(event);
                    // Units of 1000 give velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vX = velocityTracker.getXVelocity();
                    final float vY = velocityTracker.getYVelocity();
                    final float highest = Math.max(Math.abs(vX), Math.abs(vY));
                    // For example vX = -2000 and vY = 300 give highest 2000; if that reaches the
                    // minimum, onPoint4D gets (2000, -300), the negated velocities.
                    if (highest >= minFlingVelocity)
                        listener.onPoint4D(lastX, lastY, -vX, -vY);
                }
                if (velocityTracker != null)
                {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Recomputed after every event so that getSafeX and getSafeY read the tracked pointer on
        // the next one.
        activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return true;
    }

    /**
     * Stays true after ACTION_UP until the next ACTION_DOWN resets it.
     */
    public boolean isDragGesture()
    {
        return isDragging;
    }

    /**
     * The scale detector sees every event before drag handling; an IllegalArgumentException from
     * either is swallowed, and the result is true in every case.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            scaleDetector.onTouchEvent(event);
            return handleTouch(event);
        }
        catch (IllegalArgumentException ignored)
        { }
        return true;
    }

    public boolean isScaling()
    {
        return scaleDetector.isInProgress();
    }
}
