/*
 * A tap is logged first, then the store page is opened with a market URI, with a web page as
 * fallback.
 */
package aplicacion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's store page so the newer version can be installed.
 */
class UpdateClickListener implements View.OnClickListener {
    final ForecastAdapter forecast;

    UpdateClickListener(ForecastAdapter forecast) {
        this.forecast = forecast;
    }

    @Override
    public void onClick(View view) {
        this.forecast.analytics.logEvent("mutator_section", "actualizar");
        // The link comes from the running package name, so it points at this installed app.
        String packageName = this.forecast.activity.getPackageName();
        try {
            this.forecast.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // This runs only when no installed app handles the market URI. The same package page
            // is then opened over HTTPS.
            this.forecast.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
