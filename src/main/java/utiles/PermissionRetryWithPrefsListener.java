/*
 * Positive-button handler for the explanation dialog shown while the first-run flag is false. It
 * requests the stored permission and sets the flag in AppSettings, so a later call gets the
 * settings dialog.
 */
package utiles;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import config.AppSettings;

final class PermissionRetryWithPrefsListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String permission;
    final int requestCode;
    final AppSettings prefs;

    PermissionRetryWithPrefsListener(Activity activity, String permission, int requestCode, AppSettings prefs) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(
                activity, new String[]{permission}, requestCode);
        // The flag is set as soon as the prompt is started, whatever the user then answers,
        // because requestPermissions only launches the prompt.
        prefs.setFirstRun(permission, true);
    }
}
