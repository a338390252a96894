/*
 * Click handler for a map layer label. It logs the selection, colors the primary label with the
 * active color and the secondary one gray, then moves the activity's indicator to the terrestrial
 * layer at index 0 with visibility GONE.
 */
package aplicacion;

import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import aplicacion.tiempo.R;

class MapLayerClickListener implements View.OnClickListener {
    final MapaImagenActivity activity;
    final AppCompatTextView layerPrimary;
    final int colorActivo;
    final AppCompatTextView layerSecondary;

    MapLayerClickListener(MapaImagenActivity activity, AppCompatTextView p, int colorActivo, AppCompatTextView s) {
        this.activity = activity;
        this.layerPrimary = p;
        this.colorActivo = colorActivo;
        this.layerSecondary = s;
    }

    @Override
    public void onClick(View v) {
        activity.analytics.logEvent("map_selector", "tiempo");
        layerPrimary.setTextColor(colorActivo);
        // #767676 is the gray given to the label that is not selected.
        layerSecondary.setTextColor(Color.parseColor("#767676"));
        activity.setIndicatorPosition(R.id.capa_terrestres, 0, View.GONE);
    }
}
