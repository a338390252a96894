/*
 * Click handler that switches the radar screen to satellite view. It sets mapType, saves the
 * choice, shows the hybrid map, marks the satellite option, logs the choice, closes the picker and
 * reloads the tiles.
 */
package aplicacion;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

class RadarSatelliteClickListener implements View.OnClickListener {
    final RadarActivity activity;
    final ViewGroup satelliteGroup;
    final ViewGroup mapGroup;

    RadarSatelliteClickListener(RadarActivity radarActivity, ViewGroup viewGroup, ViewGroup viewGroup2) {
        this.activity = radarActivity;
        this.satelliteGroup = viewGroup;
        this.mapGroup = viewGroup2;
    }

    @Override
    public void onClick(View view) {
        this.activity.mapType = 1;
        this.activity.settings.setRadarSat(1);
        // The map type is skipped while map is null; mapType and the saved setting still record
        // the choice.
        if (this.activity.map != null) {
            this.activity.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        // Shows the satellite group's first child at 0.6 alpha and hides the map group's, marking
        // the chosen option.
        this.satelliteGroup.getChildAt(0).setAlpha(0.6f);
        this.mapGroup.getChildAt(0).setAlpha(0.0f);
        this.activity.analytics.sendEvent("map_selector", "satelite");
        this.activity.layerButton.setExpanded(false);
        this.activity.reloadTiles();
    }
}
