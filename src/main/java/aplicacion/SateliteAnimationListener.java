/*
 * Waits for an animation to end and then gives the layers button its overlay click handler, so
 * that handler is attached only after the animation finishes.
 */
package aplicacion;

import android.view.animation.Animation;

class SateliteAnimationListener implements Animation.AnimationListener {

    final SateliteImagenActivity activity;

    SateliteAnimationListener(SateliteImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Each end of the animation attaches a new listener, replacing the earlier one.
        activity.layersFab.setOnClickListener(new SateliteOverlayClickListener(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
