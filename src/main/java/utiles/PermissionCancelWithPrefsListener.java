/*
 * Cancel handler for the dialog shown when the platform gives no rationale. It issues the system
 * request for the stored permission and then sets that permission's first-run flag in AppSettings.
 */
package utiles;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import config.AppSettings;

final class PermissionCancelWithPrefsListener implements DialogInterface.OnCancelListener {
    final Activity activity;
    final String permission;
    final int requestCode;
    final AppSettings prefs;

    PermissionCancelWithPrefsListener(Activity activity, String permission, int requestCode, AppSettings prefs) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
        this.prefs = prefs;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        ActivityCompat.requestPermissions(
                activity, new String[]{permission}, requestCode);
        // With the flag set to true, the next PermissionHelper call that gets past the rationale
        // check shows the settings dialog instead.
        prefs.setFirstRun(permission, true);
    }
}
