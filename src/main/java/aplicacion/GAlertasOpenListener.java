/*
 * Opens the alerts screen for one alert, passing its id and the owner's latitude and longitude,
 * then asks the ad manager to load an interstitial.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

import alertas.AlertNotification;

class GAlertasOpenListener implements View.OnClickListener {

    final ForecastAdapter owner;
    final AlertNotification alertItem;

    GAlertasOpenListener(ForecastAdapter owner, AlertNotification alertItem) {
        this.owner = owner;
        this.alertItem = alertItem;
    }

    @Override
    public void onClick(View view) {
        // The analytics event is logged before the new screen starts.
        owner.analytics.logEvent("alertas_section", "alerta");

        Intent alertasIntent = new Intent(owner.activity, AlertasActivity.class);
        alertasIntent.putExtra("id_alertas", alertItem.getId());
        alertasIntent.putExtra("latitud", owner.location.getLatitude());
        alertasIntent.putExtra("longitud", owner.location.getLongitude());
        // Request code 16 identifies this request when the result comes back to the activity.
        owner.activity.startActivityForResult(alertasIntent, 16);
        owner.adManager.loadInterstitial(owner.activity);
    }
}
