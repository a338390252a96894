/*
 * Handles clicks on the navigation control of MapaImagenActivity, either going back or opening the
 * start-side drawer.
 */
package aplicacion;

import android.content.res.Configuration;
import android.view.View;

import androidx.core.view.GravityCompat;

class NavigationClickListener implements View.OnClickListener {
    final MapaImagenActivity activity;

    NavigationClickListener(MapaImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Large screens in landscape treat the click as back; every other case opens the drawer
        // instead.
        if (activity.isLargeScreen && activity.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.onBackPressed();
        } else {
            // Playback is stopped and the play button deselected before the drawer covers the map.
            activity.playbackController.cancelAnimation();
            activity.playButton.setSelected(false);
            activity.drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
