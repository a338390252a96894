/*
 * Animator update listener that moves the stored view's y to each animated value.
 */
package utiles;

import android.animation.ValueAnimator;
import android.view.View;

class ViewYAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    final Share share;
    final View view;

    ViewYAnimatorListener(Share share, View view) {
        this.share = share;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values; other types make this cast throw.
        Integer val = (Integer) animation.getAnimatedValue();
        view.setY(val);
    }
}
