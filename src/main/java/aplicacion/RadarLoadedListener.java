package aplicacion;

import android.view.View;

class RadarLoadedListener implements com.google.android.gms.maps.c_2.f_2 {
    final RadarActivity activity;

    RadarLoadedListener(RadarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void J() {
        // Does nothing until radarOverlay exists. Then it hides the loading bar and shows the
        // overlay.
        if (activity.radarOverlay != null) {
            activity.loadingBar.setVisibility(View.GONE);
            activity.radarOverlay.setVisible(true);
        }
    }
}
