/*
 * Click handler that switches the map image screen to satellite view. It sets dark mode, saves the
 * choice, shows the hybrid map and marks the satellite option. It then logs the choice, closes the
 * picker and cancels pending downloads.
 */
package aplicacion;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

class MapaImagenSatelliteClickListener implements View.OnClickListener {
    final MapaImagenActivity activity;
    final ViewGroup satelliteGroup;
    final ViewGroup mapGroup;

    MapaImagenSatelliteClickListener(MapaImagenActivity mapaImagenActivity, ViewGroup viewGroup, ViewGroup viewGroup2) {
        this.activity = mapaImagenActivity;
        this.satelliteGroup = viewGroup;
        this.mapGroup = viewGroup2;
    }

    @Override
    public void onClick(View view) {
        this.activity.darkMode = true;
        this.activity.settings.setVistaSatelite(true);
        // The map type is skipped while googleMap is null; the saved setting still records the
        // choice.
        if (this.activity.googleMap != null) {
            this.activity.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        // Shows the satellite group's first child at 0.6 alpha and hides the map group's, marking
        // which option is chosen.
        this.satelliteGroup.getChildAt(0).setAlpha(0.6f);
        this.mapGroup.getChildAt(0).setAlpha(0.0f);
        this.activity.analytics.sendEvent("map_selector", "satelite");
        this.activity.layersFab.setExpanded(false);
        this.activity.cancelPendingDownloads();
    }
}
