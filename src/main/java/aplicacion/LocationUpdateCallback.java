package aplicacion;

import android.location.Location;
import android.view.View;
import android.widget.Toast;

import aplicacion.tiempo.R;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import utiles.LocationHelper;

/**
 * One-shot location request for the search screen. After a result arrives, updates are removed and
 * the GPS button is re-enabled.
 */
class LocationUpdateCallback extends LocationCallback {
    final LocationHelper locationHelper;
    final BuscadorFragment fragment;

    LocationUpdateCallback(BuscadorFragment buscadorFragment, LocationHelper locationHelper) {
        this.fragment = buscadorFragment;
        this.locationHelper = locationHelper;
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
        // Acts only when fragment.isAdded() holds. It stops the updates, shows a long toast, falls
        // back to text search and re-enables the GPS button.
        if (!locationAvailability.isLocationAvailable() && this.fragment.isAdded()) {
            this.locationHelper.removeUpdates(this);
            Toast.makeText(this.fragment.activity, this.fragment.activity.getResources().getString(R.string.ubicacion_no_disponible), Toast.LENGTH_LONG).show();
            this.fragment.startSearch();
            this.fragment.gpsButton.setEnabled(true);
            this.fragment.gpsButton.setClickable(true);
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        // A null result or no last fix falls back to search. A fix hides both list views and
        // passes latitude then longitude to searchController.searchByStart.
        if (locationResult != null) {
            Location location = locationResult.getLastLocation();
            if (location != null) {
                this.fragment.notFoundView.setVisibility(View.GONE);
                this.fragment.resultsList.setVisibility(View.GONE);
                this.fragment.searchController.searchByStart(location.getLatitude(), location.getLongitude());
            } else {
                this.fragment.startSearch();
            }
        }
        // Runs whether or not a fix arrived, so the button is never left disabled after a result.
        this.locationHelper.removeUpdates(this);
        this.fragment.gpsButton.setEnabled(true);
        this.fragment.gpsButton.setClickable(true);
    }
}
