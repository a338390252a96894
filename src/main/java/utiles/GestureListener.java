/*
 * Handles tap gestures for an Attacher, reading its scale limits, view and tap listener. A double
 * tap steps the zoom up to the next of the min, mid and max scales, centred on the tap point. A
 * confirmed single tap first notifies the attacher's tapListener, then reports whether it landed
 * inside the displayed rectangle.
 */
package utiles;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener implements GestureDetector.OnDoubleTapListener {

    final Attacher attacher;

    GestureListener(Attacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        try {
            float scale = attacher.getScale();
            float x = e.getX();
            float y = e.getY();
            // For example, with min 1, mid 1.75 and max 3: a scale of 0.8 goes to 1, 1.2 goes to
            // 1.75, and 2 goes to 3. A scale already at max is set to max again.
            if (scale < attacher.getMinScale()) {
                attacher.setScale(attacher.getMinScale(), x, y, true);
            } else if (scale >= attacher.getMinScale() && scale < attacher.getMidScale()) {
                attacher.setScale(attacher.getMidScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMaxScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e2) {
            // ignored
        }

        // The double tap is reported as handled even when the scale change threw the ignored index
        // error.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Do nothing
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The listener runs for every confirmed single tap, whether or not the tap falls on the
        // displayed content.
        if (attacher.tapListener != null) {
            attacher.tapListener.onClick(attacher.view);
        }

        RectF displayRect = attacher.getDisplayRect();
        float x = e.getX(), y = e.getY();
        if (displayRect != null) {

            if (displayRect.contains(x, y)) {

                float xResult = (x - displayRect.left)
                        / displayRect.width();
                float yResult = (y - displayRect.top)
                        / displayRect.height();


                return true;
            }
        }
        // The method also returns false when the attacher has no display rectangle.
        return false;
    }

}
