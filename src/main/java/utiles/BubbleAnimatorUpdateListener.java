/*
 * Feeds each frame of an integer animation into the bubble indicator as its position and progress
 * fraction, then requests a redraw.
 */
package utiles;

import android.animation.ValueAnimator;

class BubbleAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final BubblePageIndicator indicator;
    final int startValue;
    final int endValue;

    BubbleAnimatorUpdateListener(BubblePageIndicator indicator, int startValue, int endValue){
        this.indicator = indicator;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final int value = (int) animation.getAnimatedValue();

        // Gives linear progress between the ends: start 2, end 6 and value 3 give 0.25.
        indicator.animationFraction = 1.0f * (value - startValue) / (endValue - startValue);
        indicator.animatedPosition = value;
        indicator.invalidate();
    }
}
