/*
 * Calls MenuNavegador.launchPendingActivity each time the drawer finishes closing, so a deferred
 * launch waits until the drawer is shut.
 */
package aplicacion;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

class MenuDrawerListener extends DrawerLayout.SimpleDrawerListener {

    final MenuNavegador navegador;

    MenuDrawerListener(MenuNavegador parent) {
        this.navegador = parent;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        this.navegador.launchPendingActivity();
    }
}
