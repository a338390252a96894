/*
 * Scrolls the owning timeline's scroll view horizontally to each animated x value, with y held at
 * 0, calling smoothScrollTo once per frame.
 */
package utiles;

import android.animation.ValueAnimator;

class ScrollAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    final HorizontalTimeline owner;

    ScrollAnimatorListener(HorizontalTimeline owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final int scrollX = (int) animation.getAnimatedValue();

        owner.scrollView.smoothScrollTo(scrollX, 0);
    }
}
