/*
 * Receives the locality found for a refreshed fix and selects it in the navigator with false as
 * the second argument, but only when the result came from local data.
 */
package aplicacion;

import localidad.SavedLocation;
import locationlookup.LocalityResultCallback;

class LocalidadCheckListener implements LocalityResultCallback {
    final LiveLocationRefreshCallback owner;

    LocalidadCheckListener(LiveLocationRefreshCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(SavedLocation localidad, boolean fromLocalData) {
        if (fromLocalData) {
            owner.navigator.onLocationSelected(localidad, false);
        }
    }
}
