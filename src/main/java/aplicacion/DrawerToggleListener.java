/*
 * Handles the settings screen's navigation button. On a large screen in landscape it closes the
 * settings; otherwise it opens the navigation drawer from the start edge.
 */
package aplicacion;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;

class DrawerToggleListener implements View.OnClickListener {
    DrawerToggleListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    private final OpcionesActivity activity;

    @Override
    public void onClick(View v) {
        // The orientation is read at click time, so rotating the device changes which branch runs.
        if (activity.isLargeScreen && activity.getResources()
                .getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            activity.closeSettings();
        } else {
            activity.drawerLayout.openDrawer(Gravity.START);
        }
    }
}
