package mapas;

import android.graphics.Bitmap;

/**
 * In the loaders here, onMapReady(true) means the tiles are parsed or the cache is still fresh.
 * onMapReady(false) means a request or its parse failed. onMapLoaded gets the rendered snapshot,
 * onMapFrameChanged the frame an overlay selected, and onMapCleared runs after the overlays'
 * opacities changed, before the map redraws them.
 */
public interface MapCallback {
    void onMapReady(boolean success);

    void onMapLoaded(Bitmap bitmap);

    void onMapCleared();

    void onMapFrameChanged(int frame);
}
