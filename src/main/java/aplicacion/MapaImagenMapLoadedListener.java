package aplicacion;

class MapaImagenMapLoadedListener implements com.google.android.gms.maps.c_2.c_3 {
    final MapaImagenActivity activity;

    MapaImagenMapLoadedListener(MapaImagenActivity mapaImagenActivity) {
        this.activity = mapaImagenActivity;
    }

    @Override
    public void G() {
        // lastCameraPosition is assigned before onCameraChanged runs, so it is already current
        // during that call.
        this.activity.lastCameraPosition = this.activity.googleMap.b();
        this.activity.onCameraChanged();
    }
}
