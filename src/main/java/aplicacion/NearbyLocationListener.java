package aplicacion;

import localidad.SavedLocation;
import locationlookup.LocalityResultCallback;

class NearbyLocationListener implements LocalityResultCallback {
    final LocationUpdateCallback3 owner;

    NearbyLocationListener(LocationUpdateCallback3 owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(SavedLocation localidad, boolean fromLocalData) {
        // Selects every result, local or not, passing true, unlike LocalidadCheckListener.
        owner.menu.onLocationSelected(localidad, true);
    }
}
