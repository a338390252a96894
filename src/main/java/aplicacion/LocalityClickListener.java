/*
 * Switches the main screen to the tapped saved location: it stores the location's id as the last
 * viewed one, then asks the host, cast to TiempoActivity, to show it, so any other host throws
 * ClassCastException.
 */
package aplicacion;

import android.view.View;

import localidad.SavedLocation;

class LocalityClickListener implements View.OnClickListener {

    final MenuNavegador navegador;
    final SavedLocation localidad;

    LocalityClickListener(MenuNavegador parent, SavedLocation location) {

        this.navegador = parent;
        this.localidad = location;
    }

    @Override
    public void onClick(View view) {

        navegador.settings.setUltimoIdVisto(localidad.getId());

        ((TiempoActivity) navegador.activity).mostrarLocalidad(localidad.getId());
    }
}
