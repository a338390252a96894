/*
 * Drawer listener that shows the MenuNavegador's alerts dialog each time the navigation drawer
 * finishes opening.
 */
package aplicacion;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

class MenuNavegadorDrawerListener extends DrawerLayout.SimpleDrawerListener {
    final MenuNavegador menuNavegador;

    MenuNavegadorDrawerListener(MenuNavegador menuNavegador) {
        this.menuNavegador = menuNavegador;
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        this.menuNavegador.showAlertsDialog();
    }
}
