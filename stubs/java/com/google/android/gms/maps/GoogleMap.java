/*
 * Stand-in for Google Maps' GoogleMap (the SDK needs the Play services app, which Robolectric has
 * not). It keeps the camera, markers and tile overlays. After every camera move or new overlay it
 * asks each overlay's TileProvider, on worker threads, for the 256 dp tiles the map view shows at
 * the camera's zoom (Web Mercator, XYZ scheme); when those are in, the map counts as loaded and the
 * OnMapLoadedCallback runs (once per registration, as in the SDK). Camera moves report
 * OnCameraMoveStartedListener before and OnCameraIdleListener after; a tap on the map view on a
 * marker goes to the OnMarkerClickListener. Callbacks run on the main thread.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final ExecutorService TILE_WORKERS = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "map-tiles");
        t.setDaemon(true);
        return t;
    });

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> overlays = new ArrayList<>();
    private final AtomicInteger pendingTiles = new AtomicInteger();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private float maxZoomPreference = MAX_ZOOM;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(Context context, View view) {
        this.context = context;
        this.view = view;
        view.setOnTouchListener(new TapListener());
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** The camera is set at once; the callback's onFinish runs with the idle report. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        applyCamera(update);
        if (callback != null) {
            mainHandler.post(callback::onFinish);
        }
    }

    public void setMaxZoomPreference(float maxZoom) {
        maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoom));
        if (camera.zoom > maxZoomPreference) {
            applyCamera(new CameraUpdate(camera.target, maxZoomPreference));
        }
    }

    /** Removes every marker and tile overlay. */
    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (TileOverlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        overlays.add(overlay);
        requestTiles(overlay);
        return overlay;
    }

    /** Runs once, when the tiles asked for so far are in (at once, on the main thread, when none are pending). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback != null && pendingTiles.get() == 0) {
            mainHandler.post(this::reportLoaded);
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private void applyCamera(CameraUpdate update) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        float zoom = Math.max(MIN_ZOOM, Math.min(maxZoomPreference, update.zoom));
        camera = new CameraPosition(update.target, zoom);
        for (TileOverlay overlay : overlays) {
            requestTiles(overlay);
        }
        mainHandler.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    private void reportLoaded() {
        if (pendingTiles.get() == 0 && mapLoadedCallback != null) {
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            callback.onMapLoaded();
        }
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    private int viewWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
    }

    private int viewHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
    }

    /** World pixel position of a point at the camera's zoom (256 dp tiles). */
    private double[] worldPixels(LatLng point) {
        double worldSize = 256.0 * density() * Math.pow(2, camera.zoom);
        double x = (point.longitude + 180.0) / 360.0 * worldSize;
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, point.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        return new double[]{x, y};
    }

    /** Asks the overlay for every tile under the map view, on the worker threads. */
    private void requestTiles(final TileOverlay overlay) {
        final int z = (int) Math.floor(camera.zoom);
        final int count = 1 << z;
        double tileSize = 256.0 * density() * Math.pow(2, camera.zoom - z);
        double[] center = worldPixels(camera.target);
        double left = center[0] - viewWidth() / 2.0;
        double top = center[1] - viewHeight() / 2.0;
        int minX = (int) Math.floor(left / tileSize);
        int maxX = (int) Math.floor((left + viewWidth() - 1) / tileSize);
        int minY = Math.max(0, (int) Math.floor(top / tileSize));
        int maxY = Math.min(count - 1, (int) Math.floor((top + viewHeight() - 1) / tileSize));
        if (maxX - minX >= count) {
            minX = 0;
            maxX = count - 1;
        }
        for (int ty = minY; ty <= maxY; ty++) {
            for (int tx = minX; tx <= maxX; tx++) {
                final int x = ((tx % count) + count) % count;
                final int y = ty;
                pendingTiles.incrementAndGet();
                TILE_WORKERS.execute(() -> {
                    try {
                        overlay.loadTile(x, y, z);
                    } catch (RuntimeException ignored) {
                        // A failing provider leaves that tile empty, as the SDK does.
                    } finally {
                        if (pendingTiles.decrementAndGet() == 0) {
                            mainHandler.post(this::reportLoaded);
                        }
                    }
                });
            }
        }
    }

    /** A tap on a marker's icon (its bitmap, or 48 dp, centred above the point) goes to the marker click listener. */
    private class TapListener implements View.OnTouchListener {
        private float downX, downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                return true;
            }
            float slop = 8 * density();
            if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                return true;
            }
            double[] center = worldPixels(camera.target);
            float half = 24 * density();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                if (marker.isRemoved()) {
                    continue;
                }
                double[] p = worldPixels(marker.getPosition());
                double sx = p[0] - center[0] + viewWidth() / 2.0;
                double sy = p[1] - center[1] + viewHeight() / 2.0;
                if (Math.abs(event.getX() - sx) <= half && event.getY() <= sy && sy - event.getY() <= 2 * half) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                    return true;
                }
            }
            return true;
        }
    }
}
