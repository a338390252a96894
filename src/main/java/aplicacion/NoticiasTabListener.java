package aplicacion;

import com.google.android.material.tabs.TabLayout;

class NoticiasTabListener implements TabLayout.OnTabSelectedListener {
    final NoticiasActivity activity;

    NoticiasTabListener(NoticiasActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards the tab's position to NoticiasActivity with false; the language dialog makes the same
     * call with true.
     */
    @Override
    public void onTabSelected(TabLayout.Tab pestana) {
        this.activity.applyCategory(pestana.getPosition(), false);
    }

    /**
     * Left empty, as is onTabReselected; only onTabSelected reacts.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab pestana) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab pestana) {
    }
}
