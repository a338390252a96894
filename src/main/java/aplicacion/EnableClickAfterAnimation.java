/*
 * Animator listener for an hourly row: when the animation ends it makes the row's R.id.clickable
 * view and the holder's extension layout clickable, so taps on them are handled once the animation
 * has finished.
 */
package aplicacion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import aplicacion.tiempo.R;

class EnableClickAfterAnimation extends AnimatorListenerAdapter {
    final HourlyForecastAdapter.HourViewHolder host;
    final View view;

    EnableClickAfterAnimation(HourlyForecastAdapter.HourViewHolder host, View view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.findViewById(R.id.clickable).setClickable(true);
        host.extensionLayout.setClickable(true);
    }
}
