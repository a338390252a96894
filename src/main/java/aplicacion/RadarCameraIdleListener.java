package aplicacion;

class RadarCameraIdleListener implements com.google.android.gms.maps.c_2.c_3 {
    final RadarActivity activity;

    RadarCameraIdleListener(RadarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void G() {
        // currentCamera is updated first, so it holds the new value when onCameraChanged runs.
        activity.currentCamera = activity.map.b();
        activity.onCameraChanged();
    }
}
