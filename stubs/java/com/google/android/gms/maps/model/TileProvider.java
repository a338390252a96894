/*
 * Stand-in for Google Maps' TileProvider: the map asks it for each visible tile (x, y, zoom), off
 * the main thread. NO_TILE means "no tile here"; null means "not available now".
 */
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
