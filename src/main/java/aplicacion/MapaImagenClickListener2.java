package aplicacion;

import android.view.View;

class MapaImagenClickListener2 implements View.OnClickListener {
    final MapaImagenActivity activity;

    MapaImagenClickListener2(MapaImagenActivity mapaImagenActivity) {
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
