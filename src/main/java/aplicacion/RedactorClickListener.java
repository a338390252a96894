/*
 * Opens RedactorActivity for the writer given at construction, after logging an
 * "articulo"/"redactor" analytics event.
 */
package aplicacion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import welraRen.RedactorRObject;

/** Listener para abrir los detalles del redactor del artículo */
class RedactorClickListener implements View.OnClickListener {

    final ArticuloActivity activity;
    /**
     * The writer is fixed here, so each click opens this same object.
     */
    final RedactorRObject redactor;

    RedactorClickListener(ArticuloActivity activity, RedactorRObject redactor) {
        this.activity = activity;
        this.redactor = redactor;
    }

    @Override
    public void onClick(View v) {
        activity.tracker.trackEvent("articulo", "redactor");
        Intent detalleRedactor = new Intent(activity, RedactorActivity.class);
        Bundle bundle = new Bundle();
        // The writer is sent as a Serializable under the "redactor" key, which the receiving
        // screen must read back.
        bundle.putSerializable("redactor", redactor);
        detalleRedactor.putExtras(bundle);
        activity.startActivity(detalleRedactor);
    }
}
