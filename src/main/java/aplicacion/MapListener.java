package aplicacion;

import android.view.View;

class MapListener implements com.google.android.gms.maps.c_2.f_2 {

    final MapaImagenActivity activity;

    MapListener(MapaImagenActivity activity) {
        this.activity = activity;
    }


    @Override
    public void J() {
        // Hides the loading overlay once this map callback runs.
        activity.loadingOverlay.setVisibility(View.GONE);
    }
}
