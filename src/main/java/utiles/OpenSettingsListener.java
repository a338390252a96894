package utiles;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Dialog button listener that opens this app's page in the system settings, where a permission
 * the user refused for good can still be granted.
 */
final class OpenSettingsListener implements DialogInterface.OnClickListener {
    final Activity activity;

    OpenSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
