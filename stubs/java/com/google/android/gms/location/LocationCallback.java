/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationCallback: the app subclasses it;
 * the stand-in FusedLocationProviderClient calls it with the fixes Android's LocationManager gives.
 */
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
