/*
 * Opens the activity's navigation drawer from the start edge whenever the bound view is clicked.
 */
package aplicacion;

import android.view.Gravity;
import android.view.View;

class DrawerOpenListener implements View.OnClickListener {
    final TiempoActivity activity;

    DrawerOpenListener(TiempoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cajon.openDrawer(Gravity.START);
    }
}
