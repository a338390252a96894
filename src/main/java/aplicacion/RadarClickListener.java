/*
 * Handles a tap on the radar entry. It logs the tap to the adapter's analytics, starts
 * RadarActivity for a result, and then asks the ad manager to load an interstitial.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class RadarClickListener implements View.OnClickListener {
    /**
     * Supplies the analytics, activity and ad manager that each tap uses.
     */
    final ForecastAdapter forecast;

    RadarClickListener(ForecastAdapter forecast) {
        this.forecast = forecast;
    }

    @Override
    public void onClick(View view) {
        this.forecast.analytics.logEvent("mutator_section", "radares");
        Intent intent = new Intent(this.forecast.activity, RadarActivity.class);
        // Request code 14: on return the activity shows the interstitial loaded below.
        this.forecast.activity.startActivityForResult(intent, 14);
        this.forecast.adManager.loadInterstitial(this.forecast.activity);
    }
}
