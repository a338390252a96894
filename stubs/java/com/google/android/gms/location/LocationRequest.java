/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (play-services-location
 * needs the Play services app, which Robolectric has not): keeps what the app asks for, read by the stand-in
 * FusedLocationProviderClient.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    long interval = 3600000L;
    int numUpdates = Integer.MAX_VALUE;
    int priority = 102;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
