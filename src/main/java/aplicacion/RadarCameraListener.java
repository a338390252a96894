package aplicacion;

import com.google.android.gms.maps.GoogleMap;

class RadarCameraListener implements GoogleMap.OnCameraMoveStartedListener {
    final RadarActivity activity;

    RadarCameraListener(RadarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Each time a camera move starts, stores the camera position into previousCamera.
        activity.previousCamera = activity.map.getCameraPosition();
    }
}
