/*
 * Tap on a saved location in the menu: stores its id as the last one seen in AppSettings, then has
 * TiempoActivity show it; the adapter's activity must be a TiempoActivity.
 */
package aplicacion;

import android.view.View;

import config.AppSettings;

import localidad.SavedLocation;

class LocalidadClickListener implements View.OnClickListener {
    final MenuAdapter owner;
    final SavedLocation savedLocation;

    LocalidadClickListener(MenuAdapter owner, SavedLocation savedLocation) {
        this.owner = owner;
        this.savedLocation = savedLocation;
    }

    @Override
    public void onClick(View v) {
        AppSettings.getInstance(owner.activity).setUltimoIdVisto(savedLocation.getId());
        ((TiempoActivity) owner.activity).mostrarLocalidad(savedLocation.getId());
    }
}
