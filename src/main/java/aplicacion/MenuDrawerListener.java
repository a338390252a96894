package aplicacion;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Defers the pending navigation until this drawer callback fires.
 */
class MenuDrawerListener extends DrawerLayout.f_2 {

    final MenuNavegador navegador;

    MenuDrawerListener(MenuNavegador parent) {
        this.navegador = parent;
    }

    @Override
    public void b(View drawerView) {
        super.b(drawerView);
        // Runs after super's own handling.
        this.navegador.launchPendingActivity();
    }
}
