package aplicacion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.core.view.ViewCompat;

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
     * Runs only when the animation ends, after the superclass callback. The view gets its
     * elevation back (finalAlpha holds the elevation read before the flip) at that point.
     */
    @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        ViewCompat.setElevation(this.view, this.finalAlpha);
    }
}
