/*
 * Stand-in for Google Maps' TileOverlay: an overlay added to the map with its provider. The map asks
 * it for the visible tiles (loadTile, off the main thread); each tile is asked of the provider once
 * and kept, as the SDK caches tiles, until the overlay is removed.
 */
package com.google.android.gms.maps.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    private volatile boolean removed;
    private float transparency;
    private boolean fadeIn = true;
    private float zIndex;

    /** Built by GoogleMap.addTileOverlay. */
    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.getTileProvider();
    }

    public void remove() {
        removed = true;
        tiles.clear();
    }

    /** 0 is opaque, 1 fully transparent. */
    public void setTransparency(float transparency) {
        this.transparency = Math.max(0f, Math.min(1f, transparency));
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Asks the provider for tile (x, y, zoom) unless it is already held; null (no tile now) is asked again later. */
    public void loadTile(int x, int y, int zoom) {
        if (removed || tileProvider == null) {
            return;
        }
        String key = zoom + "/" + x + "/" + y;
        if (tiles.containsKey(key)) {
            return;
        }
        Tile tile = tileProvider.getTile(x, y, zoom);
        if (tile != null && !removed) {
            tiles.put(key, tile);
        }
    }
}
