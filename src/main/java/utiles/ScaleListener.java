package utiles;

import android.view.ScaleGestureDetector;

/**
 * Passes each pinch step to the handler's callback as onPoint3D(scale factor, focus x, focus y).
 */
class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
{
    final GestureHandler handler;

    ScaleListener(GestureHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        float scaleFactor = detector.getScaleFactor();
        // A NaN or infinite factor (zero span) is dropped and the step not consumed.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
            return false;
        handler.listener.onPoint3D(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
    }
}
