package aplicacion;

import com.google.android.material.tabs.TabLayout;

class NoticiasTabListener implements TabLayout.b_2 {
    final NoticiasActivity activity;

    NoticiasTabListener(NoticiasActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards the tab's c() to NoticiasActivity with false; the language dialog makes the same
     * call with true.
     */
    @Override
    public void b(TabLayout.f_2 pestana) {
        NoticiasActivity.access$1400(this.activity, pestana.c(), false);
    }

    /**
     * Left empty, as is c; only b reacts.
     */
    @Override
    public void a(TabLayout.f_2 pestana) {
    }

    @Override
    public void c(TabLayout.f_2 pestana) {
    }
}
