package aplicacion;

import android.view.View;

class MapListener implements com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback {

    final MapaImagenActivity activity;

    MapListener(MapaImagenActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onMapLoaded() {
        // Hides the loading spinner once the map has drawn the overlays.
        activity.progressBar.setVisibility(View.GONE);
    }
}
