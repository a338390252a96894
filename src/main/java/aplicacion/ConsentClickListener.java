/*
 * Logs an analytics event, then opens the privacy settings screen for a result with request code
 * 666. When built with consent true, the intent carries consent_form=true; otherwise it carries no
 * extra.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class ConsentClickListener implements View.OnClickListener {

    final AboutUsActivity activity;
    final boolean consent;

    ConsentClickListener(AboutUsActivity parent, boolean current) {

        this.activity = parent;
        this.consent = current;
    }

    @Override
    public void onClick(View view) {

        activity.tracker.sendEvent("terminos_uso", "configurar");

        Intent consentIntent = new Intent(activity, ConfiguracionPrivacidadActivity.class);
        if (consent) {
            consentIntent.putExtra("consent_form", true);
        }
        activity.startActivityForResult(consentIntent, 666);
    }
}
