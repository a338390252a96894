/*
 * Switches the radar screen to the plain map layer. It records mapType 0 in the activity and in
 * the settings, sets the Google map to normal when a map exists, swaps the alphas of the two
 * option views, collapses the layer menu and reloads the tiles.
 */
package aplicacion;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

class RadarMapClickListener implements View.OnClickListener {

    final RadarActivity radarActivity;
    final ViewGroup mapGroup;
    final ViewGroup otherGroup;

    RadarMapClickListener(RadarActivity activity, ViewGroup mapGroup, ViewGroup otherGroup) {

        this.radarActivity = activity;
        this.mapGroup = mapGroup;
        this.otherGroup = otherGroup;
    }

    @Override
    public void onClick(View view) {

        radarActivity.mapType = 0;

        radarActivity.settings.setRadarSat(0);

        if (radarActivity.map != null) {
            radarActivity.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // The two options' first children get opposite alphas: 0 on this group and 0.6 on the
        // other group.
        mapGroup.getChildAt(0).setAlpha(0.0F);

        this.otherGroup.getChildAt(0).setAlpha(0.6F);

        radarActivity.analytics.sendEvent("map_selector", "mapa");

        radarActivity.layerButton.setExpanded(false);

        radarActivity.reloadTiles();
    }
}
