/*
 * Click handler that switches the map image screen back to the standard map. It clears dark mode,
 * saves the choice, shows the normal map and marks the map option. It then logs the choice, closes
 * the picker and cancels pending downloads.
 */
package aplicacion;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

class MapaImagenStandardClickListener implements View.OnClickListener {
    final MapaImagenActivity activity;
    final ViewGroup satelliteGroup;
    final ViewGroup mapGroup;

    MapaImagenStandardClickListener(MapaImagenActivity mapaImagenActivity, ViewGroup viewGroup, ViewGroup viewGroup2) {
        this.activity = mapaImagenActivity;
        this.satelliteGroup = viewGroup;
        this.mapGroup = viewGroup2;
    }

    @Override
    public void onClick(View view) {
        this.activity.darkMode = false;
        this.activity.settings.setVistaSatelite(false);
        // The map type is skipped while googleMap is null; the saved setting still records the
        // choice.
        if (this.activity.googleMap != null) {
            this.activity.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        // Hides the satellite group's first child and shows the map group's at 0.6 alpha, marking
        // which option is chosen.
        this.satelliteGroup.getChildAt(0).setAlpha(0.0f);
        this.mapGroup.getChildAt(0).setAlpha(0.6f);
        this.activity.analytics.sendEvent("map_selector", "mapa");
        this.activity.layersFab.setExpanded(false);
        this.activity.cancelPendingDownloads();
    }
}
