/*
 * Click handler for the share button on the current-weather card. It plays the share icon's
 * animation, logs an analytics event and starts sharing for the adapter's location.
 */
package aplicacion;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Build;
import android.view.View;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import utiles.Share;

class ShareClickListener implements View.OnClickListener {

    final ForecastAdapter.CurrentWeatherHolder holder;
    final ForecastAdapter outer;

    ShareClickListener(ForecastAdapter.CurrentWeatherHolder holder, ForecastAdapter forecastAdapter) {
        this.holder = holder;
        this.outer = forecastAdapter;
    }

    @Override
    public void onClick(View v) {
        // From API 24 the drawable is cast to the platform AnimatedVectorDrawable and on API 23 to
        // the compat class. Below 23 there is no animation, but tracking and sharing still run.
        if (Build.VERSION.SDK_INT >= 24) {
            ((AnimatedVectorDrawable) holder.shareIcon.getDrawable()).start();
        } else if (Build.VERSION.SDK_INT >= 23) {
            ((AnimatedVectorDrawableCompat) holder.shareIcon.getDrawable()).start();
        }
        outer.analytics.trackEvent("prediccion_actual", "compartir");
        new Share(outer.activity).shareForecast(outer.location.getId());
    }
}
