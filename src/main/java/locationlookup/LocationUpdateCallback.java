/*
 * Receives location updates for LocationFinder. The first usable fix starts a GpsLocalityResolver,
 * whose outcome ResolverCallback turns into onSuccess or onFailure. Updates are removed after any
 * result or unavailability, so at most one fix is used.
 */
package locationlookup;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

class LocationUpdateCallback extends LocationCallback {
    final LocationFinder outer;
    final LocationLookupCallback callback;

    LocationUpdateCallback(LocationFinder finder, LocationLookupCallback cb) {
        this.outer = finder;
        this.callback = cb;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        super.onLocationResult(result);
        if (result != null) {
            Location loc = result.getLastLocation();
            if (loc != null) {
                new GpsLocalityResolver(this.outer.context, new ResolverCallback(this)).searchNearby(loc.getLatitude(), loc.getLongitude());
                this.outer.locationClient.removeUpdates(this);
                return;
            }
            this.outer.locationClient.removeUpdates(this);
            this.callback.onFailure();
            return;
        }
        this.outer.locationClient.removeUpdates(this);
        this.callback.onFailure();
    }

    @Override
    public void onLocationAvailability(LocationAvailability ava) {
        super.onLocationAvailability(ava);
        // Only unavailability stops updates and is reported as failure.
        if (!ava.isLocationAvailable()) {
            this.outer.locationClient.removeUpdates(this);
            this.callback.onFailure();
        }
    }
}
