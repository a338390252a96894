package aplicacion;

import android.view.View;
import android.widget.AdapterView;

/**
 * The chosen layer is always saved. Its image is loaded when the store holds the satellite list.
 */
class SateliteItemClickListener implements AdapterView.OnItemClickListener {

    final SateliteImagenActivity activity;

    SateliteItemClickListener(SateliteImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        activity.preferences.setSatSel(i);
        activity.layersFab.setExpanded(false);
        if (!activity.satelliteStore.isEmpty()) {
            activity.loadSatelliteImage(i);
        }
    }
}
