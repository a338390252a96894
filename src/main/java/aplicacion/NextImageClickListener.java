package aplicacion;

import android.view.View;

class NextImageClickListener implements View.OnClickListener {

    final MapaImagenActivity activity;

    NextImageClickListener(final MapaImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
                // Advances one image and wraps to 0 past the last one. With 5 images, 3 goes to 4
                // and 4 goes to 0.
                activity.autoPlayPending = true;

                if ((activity.progress + 1) < activity.mapManager.size() - 1) {
                    activity.progress++;
                }else{

                    //Loop the array
                    if ((activity.progress +1) > activity.mapManager.size() - 1) {
                        activity.progress = 0;
                    }else{ // If reached the end
                        activity.progress = activity.mapManager.size() - 1;
                    }
                }

                // The scroll offset is cellWidth times the index; a width of 40 at index 3 scrolls
                // to 120.
                activity.progressScroll.scrollTo(activity.playbackController.cellWidth * (activity.progress), 0);
    }
}
