/*
 * Handles a tap on a day entry under the alerts item of the drawer menu. It closes the drawer when
 * there is one, stores the tapped day as the selection of the expandable menu entry so that entry
 * is redrawn, then has AlertasActivity show that day; the navigator's activity must be an
 * AlertasActivity.
 */
package aplicacion;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import aplicacion.tiempo.R;

class AlertasMenuListener implements View.OnClickListener {
    final MenuNavegador navigator;

    AlertasMenuListener(MenuNavegador navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        DrawerLayout drawer = (DrawerLayout) navigator.activity.findViewById(R.id.drawerLayout);
        if (drawer != null) {
            drawer.closeDrawer(Gravity.START);
        }
        // The view's tag must hold the day index as an Integer, or this cast fails.
        int position = (Integer) v.getTag();

        // The expandable alerts entry sits one before alertMenuIndex. Its selection is updated and
        // passed to notifyItemChanged() before the day changes.
        MenuAdapter.ExpandableItem current = (MenuAdapter.ExpandableItem) navigator.menuAdapter.getItems().get(navigator.alertMenuIndex - 1);
        current.selectedIndex = position;
        navigator.menuAdapter.notifyItemChanged(navigator.alertMenuIndex - 1);

        ((AlertasActivity) navigator.activity).selectDay(position);
    }
}
