/*
 * Navigation click for the satellite screen: on a tablet in landscape it acts as back, otherwise
 * it opens the drawer from the start edge. Orientation is read from the current configuration on
 * each click.
 */
package aplicacion;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;

class SateliteDrawerToggleListener implements View.OnClickListener {

    final SateliteImagenActivity activity;

    SateliteDrawerToggleListener(SateliteImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.isTablet && activity.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // modo tablet en layout horizontal
            activity.onBackPressed();
        } else {
            activity.drawer.openDrawer(Gravity.START);
        }
    }
}
