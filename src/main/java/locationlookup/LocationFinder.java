/*
 * Starts a one-shot position lookup: with fine-location permission it requests updates through
 * LocationHelper and hands them to LocationUpdateCallback; without permission, onFailure is called
 * immediately.
 */
package locationlookup;

import android.content.Context;

import utiles.LocationHelper;
import utiles.PermissionHelper;

public class LocationFinder {
    LocationHelper locationClient;
    Context context;

    public LocationFinder(Context context) {
        this.context = context;
    }

    public void requestLocation(LocationLookupCallback callback) {
        if (PermissionHelper.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            this.locationClient = new LocationHelper(this.context, false);
            this.locationClient.checkAndRequest(new LocationUpdateCallback(this, callback));
        } else {
            callback.onFailure();
        }
    }
}
