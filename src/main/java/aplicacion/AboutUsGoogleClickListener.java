package aplicacion;

import android.view.View;

import utiles.AppUtils;

/**
 * Opens in the browser Google's page on how it uses the data of the apps that use its services.
 */
class AboutUsGoogleClickListener implements View.OnClickListener {
    final AboutUsActivity activity;

    AboutUsGoogleClickListener(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public void onClick(View view) {
        AppUtils.openInBrowser(this.activity, "https://policies.google.com/technologies/partner-sites");
    }
}
