package aplicacion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page of the pro app, a separate app; the web page is used when no store app is
 * installed.
 */
class VersionProPlayStoreListener implements View.OnClickListener {

    final VersionProActivity activity;

    VersionProPlayStoreListener(final VersionProActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String proPackageName = "aplicacionpago.tiempo";
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + proPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + proPackageName)));
        }
    }
}
