/*
 * Receives the loaded alert details for AlertasActivity. A non-empty list is shown in the
 * activity's popup when myAlertsButton exists. Otherwise an OK dialog shows one of two "no alerts"
 * texts, chosen by showNoAlertsMessage. The progress view is hidden in both cases.
 */
package aplicacion;

import android.view.View;

import alertas.AlertDetail;
import alertas.DetailsListener;

import aplicacion.tiempo.R;

import java.util.ArrayList;

class AlertsResultCallback implements DetailsListener {

    final boolean showNoAlertsMessage;
    final View progressView;
    final AlertasActivity activity;

    AlertsResultCallback(AlertasActivity alertasActivity, boolean z, View view) {
        this.activity = alertasActivity;
        this.showNoAlertsMessage = z;
        this.progressView = view;
    }

    @Override
    public void onDetailsLoaded(ArrayList<AlertDetail> detailsList) {
        // If the activity is finishing, nothing is shown and the progress view is left as it is.
        if (!activity.isFinishing()) {
            // An empty list and a null button both lead to the dialog branch.
            if (!detailsList.isEmpty() && activity.myAlertsButton != null) {
                activity.showAlertsPopup(detailsList, showNoAlertsMessage);
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity.context);
                if (showNoAlertsMessage) {
                    builder.setMessage(R.string.no_hay_alertas);
                } else {
                    builder.setMessage(R.string.no_hay_alertas_response);
                }
                builder.setPositiveButton(R.string.ok, new AlertsOkClickListener(this));
                builder.create().show();
            }
            progressView.setVisibility(View.GONE);
        }
    }
}
