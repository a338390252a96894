/*
 * Acts as a one-shot location callback for the menu's live location. The first result stores the
 * last known position on the menu and asks GpsLocalityResolver for the nearby locality, which
 * reports to NearbyLocationListener. Updates are removed after that first result whatever it
 * holds. A missing position, or a report that location is unavailable before any position arrives,
 * resets the menu's live location.
 */
package aplicacion;

import android.widget.Toast;

import aplicacion.tiempo.R;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

class LiveLocationStartCallback extends LocationCallback {
    final MenuNavegador menu;
    final utiles.LocationHelper locationClient;

    LiveLocationStartCallback(MenuNavegador menu, utiles.LocationHelper locationClient) {
        super();
        this.menu = menu;
        this.locationClient = locationClient;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);

        if (locationResult != null) {
            menu.lastLocation = locationResult.getLastLocation();

            if (menu.lastLocation != null) {
                locationlookup.GpsLocalityResolver gps = new locationlookup.GpsLocalityResolver(menu.activity, new NearbyLocationListener(this));
                gps.searchNearby(menu.lastLocation.getLatitude(), menu.lastLocation.getLongitude());
            } else {
                menu.resetLiveLocation();
            }
        } else {
            menu.resetLiveLocation();
        }

        //dejamos de actualizar
        locationClient.removeUpdates(this);
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);

        // The error toast only appears while the menu reports isAdded and no position has been
        // received yet, so unavailability reported after a fix keeps the stored location.
        if (!locationAvailability.isLocationAvailable() && menu.lastLocation == null && menu.isAdded()) {
            //ubicación no disponible, mostramos un toast de error
            String msg = menu.activity.getResources().getString(R.string.ubicacion_no_disponible);
            Toast.makeText(menu.activity, msg, Toast.LENGTH_LONG).show();

            locationClient.removeUpdates(this);
            menu.resetLiveLocation();
        }
    }
}
