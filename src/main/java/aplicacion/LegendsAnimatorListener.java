package aplicacion;

import android.animation.Animator;
import android.view.View;

/**
 * Hides the legend panel once it has slid out, so the next tap on the legends button shows it
 * again.
 */
class LegendsAnimatorListener implements Animator.AnimatorListener {
    final MapaImagenActivity activity;

    LegendsAnimatorListener(MapaImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.legendLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
