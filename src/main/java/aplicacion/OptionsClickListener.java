/*
 * Passes each click on its view to the options activity's shareApp method.
 */
package aplicacion;

import android.view.View;

/** Listener para compartir la app */
class OptionsClickListener implements View.OnClickListener {

    final OpcionesActivity activity;

    OptionsClickListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.shareApp();
    }
}
