package aplicacion;

/**
 * Copies the camera position into cameraPosition on every callback; the int argument is ignored.
 */
class MapaImagenCameraListener implements com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener {
    final MapaImagenActivity activity;

    MapaImagenCameraListener(MapaImagenActivity mapaImagenActivity) {
        this.activity = mapaImagenActivity;
    }

    @Override
    public void onCameraMoveStarted(int i) {
        this.activity.cameraPosition = this.activity.googleMap.getCameraPosition();
    }
}
