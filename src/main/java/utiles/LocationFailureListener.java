/*
 * Completion listener for the location settings check started by LocationHelper.checkAndRequest.
 * getResult(ApiException.class) rethrows a failed check as ApiException, so a passing check has no
 * effect here and the success listener starts the updates. A failure that needs resolution starts
 * the resolution flow. A failure with code 8502 sends a null result to the callback and shows a
 * toast. Any other code is ignored, and both handled cases do nothing once the activity is
 * finishing.
 */
package utiles;

import android.app.Activity;
import android.content.IntentSender;
import android.widget.Toast;

import aplicacion.tiempo.R;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class LocationFailureListener implements OnCompleteListener<LocationSettingsResponse> {
    final LocationHelper helper;
    final LocationCallback callback;

    LocationFailureListener(LocationHelper helper, LocationCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<LocationSettingsResponse> task) {
        try {
            task.getResult(ApiException.class);
        } catch (ApiException e) {
            switch(e.getStatusCode()) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // This code is handled as resolvable, with the result returned to the
                        // activity under request code 5454. A failed cast or send is ignored.
                        ResolvableApiException resolvable = (ResolvableApiException)e;
                        // The cast to Activity works because checkAndRequest registers this
                        // listener only for Activity contexts.
                        if (!((Activity)this.helper.context).isFinishing()) {
                            resolvable.startResolutionForResult((Activity)this.helper.context, 5454);
                        }
                    } catch (IntentSender.SendIntentException | ClassCastException ignored) {
                    }
                    break;
                case 8502:
                    // The callback gets null, the same result requestLocationUpdates sends when no
                    // location permission is granted.
                    if (!((Activity)this.helper.context).isFinishing()) {
                        this.callback.onLocationResult(null);
                        String message = this.helper.context.getResources().getString(R.string.ubicacion_no_disponible);
                        Toast.makeText(this.helper.context, message, Toast.LENGTH_LONG).show();
                        return;
                    }
            }
        }

    }
}
