/*
 * Turns horizontal scrolling of the map timeline into a frame index and updates the activity's
 * progress and time label when that index changes.
 */
package aplicacion;

import android.view.View;
import android.view.ViewTreeObserver;

class MapScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final MapaImagenActivity activity;

    MapScrollListener(MapaImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged() {
        // Scroll offset over cell width, rounded, gives the frame index; for example scrollX 250
        // with cellWidth 100 gives 2.5, which rounds to 3.
        int val = Math.round((activity.progressScroll.getScrollX() * 1.0F) / (activity.playbackController.cellWidth));
        // Only a new, in-range index that was not caused by pressing play moves progress and shows
        // the loading bar.
        if (activity.mapManager != null && activity.progress != val && val < activity.mapManager.size() && !activity.playPressed) {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progress = val;
            activity.refreshTimeLabel();
        } else if (activity.autoPlayPending) {
            activity.refreshTimeLabel();
        }
        // Cleared on every scroll event, so a set playPressed suppresses just the next one.
        activity.playPressed = false;
    }
}
