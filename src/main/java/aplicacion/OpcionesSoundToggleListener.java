/*
 * Handles a tap on the notification sound option. From Android O on it opens the system
 * notification settings for this app. On older versions it flips the stored sound flag and updates
 * the matching switch.
 */
package aplicacion;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import aplicacion.tiempo.R;

class OpcionesSoundToggleListener implements View.OnClickListener {

    final OpcionesActivity activity;

    OpcionesSoundToggleListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        // From P on, the notification settings are opened for this package.
        if (currentApiVersion >= Build.VERSION_CODES.P) {
            Intent primintent = new Intent();
            primintent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            primintent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(primintent);
        } else if (currentApiVersion >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        } else {
            // The stored value is read, inverted, saved and shown on the switch, with the
            // activity's hasPendingChange field holding the new value in between.
            activity.hasPendingChange = activity.settings.isSonidoNotif();
            activity.hasPendingChange = !activity.hasPendingChange;
            activity.settings.setSonidoNotif(activity.hasPendingChange);
            activity.setSwitchState(R.id.sonido, activity.hasPendingChange);
        }
    }
}
