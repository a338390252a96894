package mapas;

import android.graphics.Bitmap;

/**
 * In the loaders here, onResult(true) means the tiles are parsed or the cache is still fresh.
 * onResult(false) means a request or its parse failed.
 */
public interface MapCallback {
    void onResult(boolean success);

    void onBitmap(Bitmap bitmap);

    void onComplete();

    void onZoom(int zoom);
}
