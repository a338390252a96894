/*
 * On click, loads alerts for the locality through the activity, then records a "mis_alertas" event
 * under alertas_section in analytics.
 */
package aplicacion;

import android.view.View;

class AlertasMisAlertasListener implements View.OnClickListener {

    final AlertasActivity activity;

    AlertasMisAlertasListener(AlertasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadAlertsForLocality();
        activity.analytics.logEvent("alertas_section", "mis_alertas");
    }
}
