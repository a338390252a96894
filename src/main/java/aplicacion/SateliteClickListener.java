/*
 * On tap, records a "satelites" analytics event, opens the satellite image screen for a result,
 * preloads an interstitial and stores 4 through setConoces.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class SateliteClickListener implements View.OnClickListener {
    final ForecastAdapter forecast;

    SateliteClickListener(ForecastAdapter forecast) {
        this.forecast = forecast;
    }

    @Override
    public void onClick(View view) {
        this.forecast.analytics.logEvent("mutator_section", "satelites");
        Intent intent = new Intent(this.forecast.activity, SateliteImagenActivity.class);
        // Request code 15 is what onActivityResult receives back.
        this.forecast.activity.startActivityForResult(intent, 15);
        this.forecast.adManager.loadInterstitial(this.forecast.activity);
        this.forecast.settings.setConoces(4);
    }
}
