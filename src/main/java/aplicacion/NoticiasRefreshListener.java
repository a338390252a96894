package aplicacion;

import android.content.Context;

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
        NoticiasActivity noticiasActivity = this.activity;
        // currentPage must be 1 before loadNews, which receives it; d() and newsLoader.reset run
        // before the load.
        noticiasActivity.currentPage = 1;
        noticiasActivity.newsAdapter.d();
        this.activity.newsLoader.reset((Context) this.activity);
        this.activity.newsLoader.loadNews(this.activity.currentSection, this.activity.currentPage, this.activity);
        // The spinner is hidden as soon as loadNews returns.
        this.layout.setRefreshing(false);
    }
}
