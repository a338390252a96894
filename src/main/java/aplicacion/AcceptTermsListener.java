/*
 * Handles the accept button on AboutUsActivity: a stored consent status of 2 is reset to 0, a
 * terms-of-use event is tracked, and the activity then accepts and finishes.
 */
package aplicacion;

import android.view.View;

import config.AppSettings;

class AcceptTermsListener implements View.OnClickListener {
    final AboutUsActivity activity;

    AcceptTermsListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppSettings prefs = AppSettings.getInstance(activity);
        if (prefs.getConsentStatus() == 2) {
            prefs.setConsentStatus(0);
        }
        activity.tracker.trackEvent("terminos_uso", "acepto");
        activity.acceptAndFinish();
    }
}
