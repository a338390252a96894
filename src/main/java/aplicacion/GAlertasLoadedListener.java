/*
 * Receives alert notifications for the forecast's alert row. The first alert is bound into the
 * holder, an empty result hides the cell, and nothing runs once the activity is finishing.
 */
package aplicacion;

import android.view.View;

import java.util.ArrayList;

import alertas.AlertNotification;
import alertas.ModuleAlertsListener;

class GAlertasLoadedListener implements ModuleAlertsListener {

    final ForecastAdapter owner;
    final ForecastAdapter.AlertHolder holder;

    GAlertasLoadedListener(ForecastAdapter owner, ForecastAdapter.AlertHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onModuleAlerts(ArrayList<AlertNotification> result) {
        if (!owner.activity.isFinishing()) {
            if (!result.isEmpty()) {
                // Any alerts after the first are not shown.
                final AlertNotification alertItem = result.get(0);
                owner.bindAlerts(holder, alertItem, null);
            } else {
                holder.alertCell.setVisibility(View.GONE);
            }
        }
    }
}
