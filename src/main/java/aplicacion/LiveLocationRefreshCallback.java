/*
 * One-shot location callback for MenuNavegador. On the first delivery it asks GpsLocalityResolver
 * for the locality near the latest fix, whose answer goes to LocalidadCheckListener, and then
 * unregisters itself from the LocationHelper.
 */
package aplicacion;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import locationlookup.GpsLocalityResolver;

import utiles.LocationHelper;

class LiveLocationRefreshCallback extends LocationCallback {
    final LocationHelper locationClient;
    final MenuNavegador navigator;

    LiveLocationRefreshCallback(MenuNavegador navigator, LocationHelper locationClient) {
        this.navigator = navigator;
        this.locationClient = locationClient;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        if (locationResult != null) {
            Location ultimaPosicion = locationResult.getLastLocation();
            // A result can arrive without a last location; then no lookup starts.
            if (ultimaPosicion != null) {
                GpsLocalityResolver task = new GpsLocalityResolver(
                        navigator.activity,
                        new LocalidadCheckListener(this)
                );
                task.searchNearby(
                        ultimaPosicion.getLatitude(),
                        ultimaPosicion.getLongitude()
                );
            }
        }

        // Runs on every path, including a null result or a null last location, so the first
        // delivery always stops updates and no further fix is waited for.
        locationClient.removeUpdates(this);
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
    }
}
