/*
 * Stand-in for Google Maps' UrlTileProvider: a TileProvider whose tiles are downloaded from the URL
 * the subclass gives for each (x, y, zoom). A null URL gives NO_TILE; a failed download gives null.
 * The download follows the project's host setting (requests.RequestManager.rewrite), as every other
 * request of the app does.
 */
package com.google.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    @Override
    public final Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        InputStream in = null;
        try {
            in = rewrite(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new Tile(width, height, out.toByteArray());
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static URL rewrite(URL url) throws IOException {
        return new URL(requests.RequestManager.rewrite(url.toString()));
    }
}
