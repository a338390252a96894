/*
 * Click handler that stops the map's playback animation and any animation on the clicked view. It
 * toggles the layers button between expanded and collapsed, deselects the play button and records
 * through settings that the map was visited.
 */
package aplicacion;

import android.view.View;

import aplicacion.tiempo.R;

class MapaImagenClickListener implements View.OnClickListener {
    final MapaImagenActivity activity;

    MapaImagenClickListener(MapaImagenActivity mapaImagenActivity) {
        activity = mapaImagenActivity;
    }

    @Override
    public void onClick(View v) {
        activity.playbackController.cancelAnimation();
        v.clearAnimation();

        View scrim = activity.findViewById(R.id.scrim);
        // The scrim may be absent from the layout; when present, a click on it goes to
        // DismissDialogClickListener.
        if (scrim != null) {
            scrim.setOnClickListener(new DismissDialogClickListener(this));
        }
        activity.layersFab.setExpanded(!activity.layersFab.isExpanded());
        activity.playButton.setSelected(false);
        activity.settings.setVisitaMapa(true);
    }
}
