/*
 * Stand-in for Google Maps' MarkerOptions: position and icon of a marker to add.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        this.position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    LatLng getPosition() {
        return position;
    }

    BitmapDescriptor getIcon() {
        return icon;
    }
}
