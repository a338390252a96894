/*
 * When the map camera stops moving, this stores its position on the radar activity, then notifies
 * it, so onCameraChanged reads the updated currentCamera.
 */
package aplicacion;

class RadarCameraIdleListener implements com.google.android.gms.maps.GoogleMap.OnCameraIdleListener {
    final RadarActivity activity;

    RadarCameraIdleListener(RadarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraIdle() {
        activity.currentCamera = activity.map.getCameraPosition();
        activity.onCameraChanged();
    }
}
