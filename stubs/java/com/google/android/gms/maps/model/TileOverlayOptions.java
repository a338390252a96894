/*
 * Stand-in for Google Maps' TileOverlayOptions: the provider a new tile overlay gets its tiles from.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    TileProvider getTileProvider() {
        return tileProvider;
    }
}
