/*
 * Writes each animated integer into the view's layout height and re-sets the params so the view is
 * laid out again; the view must already have layout params.
 */
package utiles;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    final View view;

    HeightAnimatorListener(View view){
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final int value = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
        layoutParam.height = value;
        view.setLayoutParams(layoutParam);
    }
}
