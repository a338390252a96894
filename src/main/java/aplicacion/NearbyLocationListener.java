/*
 * Passes every locality found near a fresh fix to the menu's onLocationSelected with true, whether
 * or not it came from local data.
 */
package aplicacion;

import localidad.SavedLocation;
import locationlookup.LocalityResultCallback;

class NearbyLocationListener implements LocalityResultCallback {
    final LiveLocationStartCallback owner;

    NearbyLocationListener(LiveLocationStartCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(SavedLocation localidad, boolean fromLocalData) {
        owner.menu.onLocationSelected(localidad, true);
    }
}
