/*
 * Click handler that logs a "configuracion"/"faq" analytics event and then opens AboutUsActivity,
 * using the OpcionesActivity's stored context and its startActivity.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class FaqClickListener implements View.OnClickListener {
    final OpcionesActivity activity;

    FaqClickListener(OpcionesActivity opcionesActivity) {
        this.activity = opcionesActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.analytics.logEvent("configuracion", "faq");
        this.activity.startActivity(
                new Intent(this.activity.context, AboutUsActivity.class));
    }
}
