package aplicacion;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class NoticiasRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final SwipeRefreshLayout layout;
    final NoticiasActivity activity;

    NoticiasRefreshListener(NoticiasActivity noticiasActivity, SwipeRefreshLayout swipeRefreshLayout) {
        this.activity = noticiasActivity;
        this.layout = swipeRefreshLayout;
    }

    /**
     * Refresh
     */
    @Override
    public void onRefresh() {
        // page must be 1 before loadCategory, which receives it; clearItems() and reset run
        // before the load, and paging is enabled again.
        this.activity.page = 1;
        this.activity.hasMoreNews = true;
        this.activity.newsAdapter.clearItems();
        this.activity.newsRepository.reset(this.activity);
        this.activity.newsRepository.loadCategory(this.activity.category, this.activity.page, this.activity);
        // The spinner is hidden as soon as loadCategory returns.
        this.layout.setRefreshing(false);
    }
}
