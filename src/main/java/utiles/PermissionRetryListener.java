/*
 * Positive-button handler for the rationale dialog. Pressing it issues the system request for the
 * stored permission, using the requestCode the caller passed to PermissionHelper.
 */
package utiles;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class PermissionRetryListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String permission;
    final int requestCode;

    PermissionRetryListener(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The index of the pressed button is ignored; any click re-asks.
        ActivityCompat.requestPermissions(
                activity, new String[]{permission}, requestCode);
    }
}
