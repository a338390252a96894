package aplicacion;

import android.view.Gravity;
import android.view.View;

/**
 * showBackArrow is fixed at construction. When true it acts as back, otherwise it opens the
 * drawer at Gravity.START.
 */
class AlertasNavigationListener implements View.OnClickListener {

    final AlertasActivity activity;
    final boolean showBackArrow;

    AlertasNavigationListener(AlertasActivity activity, boolean showBackArrow) {
        this.activity = activity;
        this.showBackArrow = showBackArrow;
    }

    @Override
    public void onClick(View view) {
        if (showBackArrow) {
            activity.onBackPressed();
        } else {
            activity.drawerLayout.openDrawer(Gravity.START);
        }
    }
}
