/*
 * Requests a single location fix from the fused location provider and delivers it to a
 * LocationCallback on the main looper. The constructor builds one reusable request with one update
 * and an interval of 4000. checkAndRequest either runs a settings check first, whose success and
 * completion listeners start the updates or handle the failure, or calls requestLocationUpdates
 * directly. Updates end after the one fix or when removeUpdates is called.
 */
package utiles;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

public class LocationHelper {
    Context context;
    private LocationRequest request;
    private final long interval = 4000L;
    private boolean useSettingsCheck;

    public LocationHelper(Context context, boolean useSettingsCheck) {
        this.context = context;
        // The settings check registers Activity-scoped listeners and may start a resolution, so it
        // is turned off for any other context, whatever the flag says.
        if (context instanceof Activity) {
            this.useSettingsCheck = useSettingsCheck;
        } else {
            this.useSettingsCheck = false;
        }

        this.createRequest();
    }

    final void requestLocationUpdates(LocationCallback callback) {
        // Updates are requested if either the fine or the coarse permission is granted (a result
        // of 0); with neither, the callback gets null at once instead of a location.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            callback.onLocationResult(null);
        } else if (this.context instanceof Activity) {
            // An Activity gets the client overload that takes an Activity; any other context uses
            // the plain Context overload.
            LocationServices.getFusedLocationProviderClient((Activity)this.context).requestLocationUpdates(this.request, callback, Looper.getMainLooper());
        } else {
            LocationServices.getFusedLocationProviderClient(this.context).requestLocationUpdates(this.request, callback, Looper.getMainLooper());
        }
    }

    /**
     * Must receive the same callback instance given to checkAndRequest, or updates continue.
     */
    public void removeUpdates(LocationCallback callback) {
        if (this.context instanceof Activity) {
            LocationServices.getFusedLocationProviderClient((Activity)this.context).removeLocationUpdates(callback);
        } else {
            LocationServices.getFusedLocationProviderClient(this.context).removeLocationUpdates(callback);
        }

    }

    private void createRequest() {
        this.request = LocationRequest.create();
        // With one update per request, the first fix ends the updates even without removeUpdates.
        this.request.setNumUpdates(1);
        this.request.setInterval(4000L);
        this.request.setPriority(102);
    }

    public void checkAndRequest(LocationCallback callback) {
        if (this.useSettingsCheck && this.context instanceof Activity) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(this.request);
            LocationSettingsRequest settingsRequest = builder.build();
            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this.context).checkLocationSettings(settingsRequest);
            // Both listeners are tied to the activity; the completion listener also runs on
            // success, but it acts only when the check fails.
            task.addOnSuccessListener((Activity)this.context, new LocationSuccessListener(this, callback));
            task.addOnCompleteListener((Activity)this.context, new LocationFailureListener(this, callback));
        } else {
            this.requestLocationUpdates(callback);
        }

    }
}
