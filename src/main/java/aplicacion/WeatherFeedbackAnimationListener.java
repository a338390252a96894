package aplicacion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class WeatherFeedbackAnimationListener extends AnimatorListenerAdapter {
    final WeatherFeedbackActivity activity;
    final View view;
    final float finalAlpha;

    WeatherFeedbackAnimationListener(WeatherFeedbackActivity activity, View view, float f) {
        this.activity = activity;
        this.view = view;
        this.finalAlpha = f;
    }

    /**
     * Runs only when the animation ends, after the superclass callback. The view and finalAlpha
     * are passed to b.g.h.t.a at that point.
     */
    @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        b.g.h.t.a(this.view, this.finalAlpha);
    }
}
