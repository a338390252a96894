package utiles;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Runs when the settings check passes and starts updates with the callback given to
 * checkAndRequest.
 */
class LocationSuccessListener implements OnSuccessListener<LocationSettingsResponse> {
    final LocationCallback callback;
    final LocationHelper helper;

    LocationSuccessListener(LocationHelper helper, LocationCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onSuccess(LocationSettingsResponse response) {
        this.helper.requestLocationUpdates(this.callback);
    }
}
