package aplicacion;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system notification settings of this app, where a blocked channel can be enabled again.
 */
class NotificationSettingsListener implements DialogInterface.OnClickListener {
    final OpcionesActivity activity;

    NotificationSettingsListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
        dialog.dismiss();
    }
}
