/*
 * Chooses which dialog, if any, to show for one runtime permission, using the platform's rationale
 * flag and a per-permission first-run flag kept in AppSettings. Each dialog's buttons and cancel
 * action are the small listener classes in this package. The retry and cancel listeners issue the
 * system request, and the prefs variants also set the flag. The last branch offers only
 * DoNothingClickListener and OpenSettingsListener. isAllGranted checks a results array, and
 * hasPermission reads the current state without any UI.
 */
package utiles;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import aplicacion.tiempo.R;
import config.AppSettings;

public final class PermissionHelper {

    /**
     * Returns false only when the permission is already granted and nothing is shown. Otherwise it
     * shows one dialog and returns true, so the caller must wait. Any request it triggers reports
     * back to the activity's onRequestPermissionsResult under requestCode.
     */
    public static boolean requestPermissionWithRationale(final Activity activity, final String permission,
                                                         final int requestCode) {

        // Verificar permiso
        if (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        // Debemos mostrar un mensaje si el usuario le ha denegado el acceso previamente
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

            // Mostrar mensaje para la solicitud
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
            // Message, title and icon are set only for ACCESS_FINE_LOCATION; any other permission
            // gets a dialog with buttons alone.
            if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                alertDialog.setMessage(activity.getResources().getString(R.string.permiso_location));
                alertDialog.setTitle(activity.getResources().getString(R.string.info));
                alertDialog.setIcon(activity.getResources().getDrawable(R.drawable.information_config));
            }
            // Pressing OK and cancelling (back or tapping outside) both lead to the system prompt,
            // so either way the user is asked again.
            alertDialog.setPositiveButton(activity.getResources().getString(R.string.ok),
                    new PermissionRetryListener(activity, permission, requestCode));
			alertDialog.setOnCancelListener(
                    new PermissionCancelListener(activity, permission, requestCode));
            alertDialog.create().show();
        } else {

            // Si el permiso aún no se ha pedido, pedirlo; si no, remitir a los ajustes
            AppSettings prefs = AppSettings.getInstance(activity);
            // While isFirstRun is false, this explanation dialog is shown. Both of its listeners
            // set the flag to true, so the next call that reaches this point takes the else
            // branch.
            if (!prefs.isFirstRun(permission)) {
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    alertDialog.setMessage(activity.getResources().getString(R.string.permiso_location));
                    alertDialog.setTitle(activity.getResources().getString(R.string.info));
                    alertDialog.setIcon(activity.getResources().getDrawable(R.drawable.information_config));
                }
                alertDialog.setPositiveButton("OK",
                        new PermissionRetryWithPrefsListener(activity, permission, requestCode, prefs));
           		alertDialog.setOnCancelListener(
                        new PermissionCancelWithPrefsListener(activity, permission, requestCode, prefs));
                alertDialog.create().show();
            } else {
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    alertDialog.setTitle(activity.getResources().getString(R.string.info));
                    alertDialog.setIcon(activity.getResources().getDrawable(R.drawable.information_config));
                    alertDialog.setMessage(activity.getResources().getString(R.string.permiso_location) + " "
                            + activity.getResources().getString(R.string.permiso_nunca));
                }
                // This dialog makes no system request: cancel does nothing, and the positive
                // button goes to OpenSettingsListener.
                alertDialog.setNegativeButton(android.R.string.cancel, new DoNothingClickListener());
                alertDialog.setPositiveButton(R.string.ir_ajustes, new OpenSettingsListener(activity));
                alertDialog.create().show();
            }
        }

        return true;
    }

    /**
     * True only when the array is non-empty and every entry equals PERMISSION_GRANTED; for
     * example, {GRANTED, DENIED} gives false.
     */
    public static boolean isAllGranted(int[] permissionResult) {
        // An empty array counts as not granted.
        if(permissionResult.length<1) {
            return false;
        }
        for (int i:permissionResult) {
            if(i!=PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned without a check; from
     * API 23 on, the live grant state is read.
     */
    public static boolean hasPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(
                context, permission) == PackageManager.PERMISSION_GRANTED;
    }

}
