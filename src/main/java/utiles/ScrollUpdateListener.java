/*
 * On each animator frame, scrolls the timeline's scroll view smoothly to the animated value, an
 * integer x offset in pixels, keeping y at 0.
 */
package utiles;

import android.animation.ValueAnimator;

class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    final HorizontalTimeline timeline;

    ScrollUpdateListener(HorizontalTimeline timeline)
    {
        this.timeline = timeline;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        int value = (Integer) animation.getAnimatedValue();
        timeline.scrollView.smoothScrollTo(value, 0);
    }
}
