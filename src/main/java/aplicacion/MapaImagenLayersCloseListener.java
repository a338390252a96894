/*
 * Click handler that closes the map image screen's layer picker by collapsing layersFab.
 */
package aplicacion;

import android.view.View;

class MapaImagenLayersCloseListener implements View.OnClickListener {
    final MapaImagenActivity activity;

    MapaImagenLayersCloseListener(MapaImagenActivity mapaImagenActivity) {
        this.activity = mapaImagenActivity;
    }

    /**
     * Only collapses layersFab. No other state changes.
     */
    @Override
    public void onClick(View view) {
        this.activity.layersFab.setExpanded(false);
    }
}
