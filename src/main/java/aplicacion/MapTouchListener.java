/*
 * Touching the map view stops the playback animation and unselects the play button; returning
 * false leaves the touch to the view's normal handling.
 */
package aplicacion;

import android.view.MotionEvent;
import android.view.View;

class MapTouchListener implements View.OnTouchListener {
    final MapaImagenActivity activity;

    MapTouchListener(MapaImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.playbackController.cancelAnimation();
        activity.playButton.setSelected(false);
        return false;
    }
}
