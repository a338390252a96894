/*
 * Handles one map-type button each. Choosing a different type highlights this button, restores the
 * old button's background, and saves the index in the activity and the settings. It then reloads
 * the layers and logs the choice.
 */
package aplicacion;

import android.graphics.Color;
import android.view.View;

import aplicacion.tiempo.R;

import mapas.TipoMapa;

class MapTypeListener implements View.OnClickListener {
    private final int index;
    private final TipoMapa[] mapTypes;
    private final MapaImagenActivity activity;

    MapTypeListener(MapaImagenActivity activity, int index, TipoMapa[] mapTypes) {
        this.activity = activity;
        this.index = index;
        this.mapTypes = mapTypes;
    }

    @Override
    public void onClick(View v) {
        // Tapping the type already selected skips all of this and only collapses the layers menu.
        if (index != activity.mapTypeIndex) {
            activity.clearIntentExtras();
            v.setBackgroundColor(Color.parseColor("#f2f2f2"));
            // The old button is found from the index still stored in the activity, so this must
            // run before the index is overwritten below.
            activity.findViewById(mapTypes[activity.mapTypeIndex].getView()).
                    setBackgroundResource(R.drawable.ripple_blanco);
            activity.mapTypeIndex = index;
            activity.settings.setTipoMapa(index);
            activity.reloadMapLayers();
            activity.analytics.trackEvent("map_selector",
                    TipoMapa.fromValue(index).toString());
        }
        // The layers menu collapses after every tap, whether or not the type changed.
        activity.layersFab.setExpanded(false);
    }
}
