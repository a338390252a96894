/*
 * Toggles the vibration setting by reading the stored flag, inverting it, saving it and setting
 * the vibration switch to match.
 */
package aplicacion;

import android.view.View;

import aplicacion.tiempo.R;

class OpcionesVibrationToggleListener implements View.OnClickListener {

    final OpcionesActivity activity;

    OpcionesVibrationToggleListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The activity's isRefreshing field holds the new value between the read and the save.
        activity.isRefreshing = activity.settings.isVibracionNotif();
        activity.isRefreshing = !activity.isRefreshing;
        activity.settings.setVibracionNotif(activity.isRefreshing);
        activity.setSwitchState(R.id.vibracion, activity.isRefreshing);
    }
}
