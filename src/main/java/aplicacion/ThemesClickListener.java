/*
 * Handles a tap on the themes entry. It logs the tap under "mutator_section", opens TemasActivity
 * for a result, and then asks the adapter's ad manager to load an interstitial for that activity.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class ThemesClickListener implements View.OnClickListener {
    /**
     * Supplies analytics, the launching activity and the ad manager.
     */
    final ForecastAdapter forecast;

    ThemesClickListener(ForecastAdapter forecast) {
        this.forecast = forecast;
    }

    @Override
    public void onClick(View view) {
        this.forecast.analytics.logEvent("mutator_section", "temas");
        Intent intent = new Intent(this.forecast.activity, TemasActivity.class);
        // Request code 18: on return the activity shows the interstitial loaded below.
        this.forecast.activity.startActivityForResult(intent, 18);
        this.forecast.adManager.loadInterstitial(this.forecast.activity);
    }
}
