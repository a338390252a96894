package aplicacion;

import android.view.Gravity;
import android.view.View;

class NoticiasDrawerClickListener implements View.OnClickListener {
    final boolean backNavigation;
    final NoticiasActivity activity;

    NoticiasDrawerClickListener(NoticiasActivity noticiasActivity, boolean z) {
        this.activity = noticiasActivity;
        this.backNavigation = z;
    }

    @Override
    public void onClick(View view) {
        // True makes the icon act as back; otherwise the drawer is opened at Gravity.START.
        if (this.backNavigation) {
            this.activity.onBackPressed();
        } else {
            this.activity.drawerLayout.openDrawer(Gravity.START);
        }
    }
}
