/*
 * Stand-in for Google Play services' com.google.android.gms.location.SettingsClient: the location-settings
 * check is satisfied when Android's LocationManager has the GPS or the network provider enabled; otherwise it
 * fails with the real ResolvableApiException (RESOLUTION_REQUIRED), whose resolution opens the system's
 * location settings.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        PendingIntent resolution = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied.", resolution)));
    }
}
