/*
 * Cancel handler for a permission dialog. Dismissing the dialog without pressing a button still
 * issues the system request for the stored permission, under the stored requestCode.
 */
package utiles;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class PermissionCancelListener implements DialogInterface.OnCancelListener {
    final Activity activity;
    final String permission;
    final int requestCode;

    PermissionCancelListener(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The single permission is wrapped in a one-element array, which is the form
        // requestPermissions takes.
        ActivityCompat.requestPermissions(
                activity, new String[]{permission}, requestCode);
    }
}
