/*
 * Drawer menu entry that opens LogroActivity and records an event through the navigator's
 * newsManager.
 */
package aplicacion;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import aplicacion.tiempo.R;

class LogrosMenuListener implements View.OnClickListener {
    final MenuNavegador navigator;

    LogrosMenuListener(MenuNavegador navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        DrawerLayout drawer = (DrawerLayout) navigator.activity.findViewById(R.id.drawerLayout);
        // findViewById gives null when the activity has no drawer; the activity still starts and
        // the event is still tracked.
        if (drawer != null) {
            drawer.closeDrawer(Gravity.START);
        }

        Intent i = new Intent(navigator.activity, LogroActivity.class);
        navigator.activity.startActivity(i);

        navigator.newsManager.trackEvent("logros", "acc_menu");
    }
}
