package aplicacion;

/**
 * Copies googleMap.b() into cameraPosition on every callback; the int argument is ignored.
 */
class MapaImagenCameraListener implements com.google.android.gms.maps.c_2.d_2 {
    final MapaImagenActivity activity;

    MapaImagenCameraListener(MapaImagenActivity mapaImagenActivity) {
        this.activity = mapaImagenActivity;
    }

    @Override
    public void b(int i) {
        this.activity.cameraPosition = this.activity.googleMap.b();
    }
}
