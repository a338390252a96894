/*
 * When the bubble animation ends, marks the indicator idle, fixes its position at the target,
 * clears the fraction and redraws.
 */
package utiles;

import android.animation.Animator;

class BubbleAnimatorEndListener extends BubblePageIndicator.SimpleAnimatorListener {

    final BubblePageIndicator indicator;
    final int position;

    BubbleAnimatorEndListener(BubblePageIndicator indicator, int position){
        // SimpleAnimatorListener is an inner class, so its constructor needs this enclosing
        // indicator instance.
        indicator.super();
        this.indicator = indicator;
        this.position = position;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        indicator.animationState = BubblePageIndicator.STATE_IDLE;
        indicator.animatedPosition = position;
        indicator.animationFraction = 0.0f;
        indicator.invalidate();
    }
}
