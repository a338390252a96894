/*
 * Stand-in for Google Maps' MapStyleOptions: the JSON style read from a raw resource.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    /** Reads the raw resource as UTF-8 text; a missing resource throws Resources.NotFoundException as in the SDK. */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        InputStream in = context.getResources().openRawResource(resourceId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new MapStyleOptions(new String(out.toByteArray(), "UTF-8"));
        } catch (IOException e) {
            throw new Resources.NotFoundException("Failed to read resource " + resourceId + ": " + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
