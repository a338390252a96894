package aplicacion;

import android.view.View;

class RadarLoadedListener implements com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback {
    final RadarActivity activity;

    RadarLoadedListener(RadarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapLoaded() {
        // Does nothing until the menu's refresh item exists. Then it hides the loading bar and
        // shows the refresh item again.
        if (activity.refreshItem != null) {
            activity.loadingBar.setVisibility(View.GONE);
            activity.refreshItem.setVisible(true);
        }
    }
}
