package aplicacion;

import android.view.View;

class PreviousImageClickListener implements View.OnClickListener {

    final MapaImagenActivity activity;

    PreviousImageClickListener(MapaImagenActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.autoPlayPending = true;
        // Steps back one frame with wraparound, e.g. 3 becomes 2, 1 becomes 0, and 0 becomes the
        // last frame (frameCount - 1).
        if(activity.progress-1 > 0) activity.progress--;
        else if(activity.progress-1 < 0) activity.progress = activity.mapManager.size()-1; // Mover el scroll al último frame
        else activity.progress = 0;  // Volver al primer frame
        // The scroll offset is the frame index times cellWidth, e.g. frame 2 scrolls to 2 ×
        // cellWidth.
        activity.progressScroll.scrollTo(activity.playbackController.cellWidth * activity.progress, 0);
    }
}
