package aplicacion;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;

/**
 * On a tablet in landscape the toolbar icon is a back arrow and closes the screen; otherwise it
 * opens the side drawer.
 */
class TemasNavigationListener implements View.OnClickListener {
    final TemasActivity activity;
    final boolean isTablet;

    TemasNavigationListener(TemasActivity activity, boolean isTablet) {
        this.activity = activity;
        this.isTablet = isTablet;
    }

    @Override
    public void onClick(View view) {
        if (isTablet && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.onBackPressed();
        } else {
            activity.drawerLayout.openDrawer(Gravity.START);
        }
    }
}
