package aplicacion;

import android.content.Intent;
import android.view.View;

/** Listener de la opción de términos de uso, que abre la pantalla de FAQ */
class TermsClickListener implements View.OnClickListener {

    final OpcionesActivity activity;

    TermsClickListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Logs the terms-of-use event, then opens FAQActivity from the activity's stored context.
        activity.analytics.trackEvent("configuracion", "terminos_de_uso");
        activity.startActivity(new Intent(activity.context, FAQActivity.class));
    }
}
