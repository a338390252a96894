/*
 * Runs when the map camera stops moving: it stores the final camera position in
 * lastCameraPosition, then calls the activity's onCameraChanged.
 */
package aplicacion;

class MapaImagenMapLoadedListener implements com.google.android.gms.maps.GoogleMap.OnCameraIdleListener {
    final MapaImagenActivity activity;

    MapaImagenMapLoadedListener(MapaImagenActivity mapaImagenActivity) {
        this.activity = mapaImagenActivity;
    }

    @Override
    public void onCameraIdle() {
        this.activity.lastCameraPosition = this.activity.googleMap.getCameraPosition();
        this.activity.onCameraChanged();
    }
}
