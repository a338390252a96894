package aplicacion;

import android.view.View;

class MapaImagenClickListener2 implements View.OnClickListener {
    final MapaImagenActivity activity;

    MapaImagenClickListener2(MapaImagenActivity mapaImagenActivity) {
        this.activity = mapaImagenActivity;
    }

    /**
     * Only calls layersFab.a(false). No other state changes.
     */
    @Override
    public void onClick(View view) {
        this.activity.layersFab.a(false);
    }
}
