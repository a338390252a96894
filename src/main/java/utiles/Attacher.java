package utiles;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Makes an ImageView zoomable: the image starts fitted and centred (base matrix), and drags,
 * flings, pinches and double taps (GestureHandler, GestureListener) move and scale it (user
 * matrix) between MIN_SCALE and MAX_SCALE, keeping it centred or its edges on the view's edges.
 */
class Attacher implements View.OnTouchListener, View.OnLayoutChangeListener, PointCallback
{
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    final ImageView view;
    View.OnClickListener tapListener;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final GestureHandler gestureHandler;
    private final GestureDetector gestureDetector;
    private FlingRunnable currentFling;

    Attacher(ImageView view)
    {
        this.view = view;
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);
        gestureHandler = new GestureHandler(view.getContext(), this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new GestureListener(this));
    }

    float getMinScale()
    {
        return MIN_SCALE;
    }

    float getMidScale()
    {
        return MID_SCALE;
    }

    float getMaxScale()
    {
        return MAX_SCALE;
    }

    /** The user zoom: 1 is the fitted image. */
    float getScale()
    {
        suppMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /** The image's rect on screen, or null without an image. */
    RectF getDisplayRect()
    {
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    void setScale(float scale, float focalX, float focalY, boolean animate)
    {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        if (animate)
        {
            view.post(new AnimatedZoom(getScale(), scale, focalX, focalY));
        }
        else
        {
            suppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    /** Fits the (new) image again and drops the user zoom. */
    void update()
    {
        updateBaseMatrix(view.getDrawable());
    }

    @Override
    public void onPoint2D(float dx, float dy)
    {
        if (gestureHandler.isScaling())
            return;
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        ViewParent parent = view.getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPoint3D(float scaleFactor, float focusX, float focusY)
    {
        float scale = getScale();
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f))
        {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    @Override
    public void onPoint4D(float startX, float startY, float velocityX, float velocityY)
    {
        currentFling = new FlingRunnable();
        currentFling.fling((int) velocityX, (int) velocityY);
        view.post(currentFling);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (view.getDrawable() == null)
            return false;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                if (currentFling != null)
                {
                    currentFling.cancel();
                    currentFling = null;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch below the fitted size springs back to it.
                if (getScale() < MIN_SCALE)
                {
                    RectF rect = getDisplayRect();
                    if (rect != null)
                        view.post(new AnimatedZoom(getScale(), MIN_SCALE, rect.centerX(), rect.centerY()));
                }
                break;
        }
        gestureHandler.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
            updateBaseMatrix(view.getDrawable());
    }

    private int getImageViewWidth()
    {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private int getImageViewHeight()
    {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    private Matrix getDrawMatrix()
    {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix)
    {
        Drawable d = view.getDrawable();
        if (d == null)
            return null;
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplayMatrix()
    {
        if (checkMatrixBounds())
            view.setImageMatrix(getDrawMatrix());
    }

    /** Centres an image smaller than the view and keeps a larger one's edges on the view's edges. */
    private boolean checkMatrixBounds()
    {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null)
            return false;
        float deltaX, deltaY;
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        if (rect.height() <= viewHeight)
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        else if (rect.top > 0)
            deltaY = -rect.top;
        else if (rect.bottom < viewHeight)
            deltaY = viewHeight - rect.bottom;
        else
            deltaY = 0;
        if (rect.width() <= viewWidth)
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        else if (rect.left > 0)
            deltaX = -rect.left;
        else if (rect.right < viewWidth)
            deltaX = viewWidth - rect.right;
        else
            deltaX = 0;
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void updateBaseMatrix(Drawable d)
    {
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        baseMatrix.reset();
        suppMatrix.reset();
        if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
        {
            view.setImageMatrix(getDrawMatrix());
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        checkAndDisplayMatrix();
    }

    /** Eases the zoom from one scale to another around a focal point. */
    private class AnimatedZoom implements Runnable
    {
        private final float focalX, focalY;
        private final long startTime;
        private final float zoomStart, zoomEnd;

        AnimatedZoom(float currentZoom, float targetZoom, float focalX, float focalY)
        {
            this.focalX = focalX;
            this.focalY = focalY;
            this.startTime = System.currentTimeMillis();
            this.zoomStart = currentZoom;
            this.zoomEnd = targetZoom;
        }

        @Override
        public void run()
        {
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
            t = interpolator.getInterpolation(t);
            float scale = zoomStart + t * (zoomEnd - zoomStart);
            float deltaScale = scale / getScale();
            suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
            checkAndDisplayMatrix();
            if (t < 1f)
                view.postOnAnimation(this);
        }
    }

    /** Scrolls a zoomed image on after a fling, within its edges. */
    private class FlingRunnable implements Runnable
    {
        private final OverScroller scroller = new OverScroller(view.getContext());
        private int currentX, currentY;

        void cancel()
        {
            scroller.forceFinished(true);
        }

        void fling(int velocityX, int velocityY)
        {
            RectF rect = getDisplayRect();
            if (rect == null)
                return;
            int viewWidth = getImageViewWidth();
            int viewHeight = getImageViewHeight();
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX, maxX, minY, maxY;
            if (viewWidth < rect.width())
            {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            }
            else
            {
                minX = maxX = startX;
            }
            if (viewHeight < rect.height())
            {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            }
            else
            {
                minY = maxY = startY;
            }
            currentX = startX;
            currentY = startY;
            if (minX != maxX || minY != maxY)
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        }

        @Override
        public void run()
        {
            if (scroller.isFinished())
                return;
            if (scroller.computeScrollOffset())
            {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                checkAndDisplayMatrix();
                currentX = newX;
                currentY = newY;
                view.postOnAnimation(this);
            }
        }
    }
}
