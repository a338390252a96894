/*
 * Turns radar timestamps into map frames and draws them as tile overlays on a GoogleMap. setFrames
 * rebuilds the shared Timeline with one TimestampFrame per timestamp and picks a starting index.
 * It then asks the TimelineAnimator to preload the frames around that index and select it.
 * addFrameOverlay builds a RadarTileProvider for one frame and stores the resulting overlay on
 * that frame.
 */
package app.radar;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;

import mapas.MapCallback;
import mapas.MapImage;
import mapas.Timeline;
import mapas.TimelineAnimator;

public class RadarOverlay {

    private MapCallback listener;
    private Context context;

    private GoogleMap map;

    private TileOverlayOptions overlayOptions;
    private TimelineAnimator frameLoader;
    private Timeline frameStore;

    private float opacity;
    private final float tileScale = 1.0f;
    private final int tileSize = (int) (512 * tileScale);

    /**
     * Frame index to show first; 0 means setFrames derives one from the frame count.
     */
    private int zoom;
    
    public RadarOverlay(MapCallback listener, Context context, GoogleMap map, int zoom, double opacity) {
        this.listener = listener;
        this.context = context;
        this.map = map;
        this.zoom = zoom;

        this.frameStore = Timeline.getInstance();

        this.overlayOptions = new TileOverlayOptions();

        this.opacity = (float) opacity;
        this.frameLoader = new TimelineAnimator(this.listener, this.frameStore, this);
    }

    /**
     * Preloads two frames on each side of the index before selecting it.
     */
    private void reloadFrames(int index) {
        startLoading(index, 2);
        loadFrame(index);
    }

    public void setFrames(ArrayList<Integer> frames) {
        frameStore.clear();
        for (int i = 0; i < frames.size(); i++) {
            int ts = frames.get(i);
            String key = String.valueOf(ts);
            MapImage frame = new TimestampFrame(ts * 1000L, key);
            frame.setOverlay(null);
            frameStore.add(frame);
        }

        // Zero starts seven frames before the end, so 20 frames give index 13.
        if (zoom == 0)
            zoom = frameStore.size() - 7;

        // Without a map or frames nothing is loaded and the listener is not notified.
        if (map != null && !frameStore.isEmpty()) {
            reloadFrames(zoom);

            listener.onMapFrameChanged(zoom);
        }
    }

    public void startLoading(int i, int surround) {
        frameLoader.preloadAround(i, surround);
    }

    public void loadFrame(int i) {
        frameLoader.select(i);
    }

    /**
     * The float argument goes to setTransparency, where 0 is opaque and 1 invisible. The overlay's
     * z-index is always 1.0.
     */
    public void addFrameOverlay(int frameIndex, float zIndex) {
        if (frameStore.isEmpty())
            return;

        MapImage frame = frameStore.get(frameIndex);
        if (frame != null) {
            // Añadir la capa de tiles.
            RadarTileProvider tileProvider = new RadarTileProvider(context, 512, 512, frame.getImageName());
            // One options object is shared by every frame, so each call replaces its tile provider
            // before adding the layer.
            overlayOptions.tileProvider(tileProvider);
            TileOverlay overlay = map.addTileOverlay(overlayOptions);
            overlay.setTransparency(zIndex);
            overlay.setFadeIn(false);
            overlay.setZIndex(1.0f);

            frame.setOverlay(overlay);
        }
    }

    public float getOpacity() {
        // Falls back to 0.3 when the stored opacity is outside 0 to 1.
        return opacity >= 0 && opacity <= 1 ? opacity : .3f;
    }
}
