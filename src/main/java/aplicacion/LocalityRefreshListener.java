/*
 * Starts a forecast fetch for one saved location when its page is pulled to refresh.
 */
package aplicacion;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import localidad.SavedLocation;

class LocalityRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final SwipeRefreshLayout layout;
    final TiempoPagerAdapter pagerAdapter;
    final SavedLocation locality;

    LocalityRefreshListener(TiempoPagerAdapter pagerAdapter, SavedLocation locality, SwipeRefreshLayout layout) {
        this.pagerAdapter = pagerAdapter;
        this.locality = locality;
        this.layout = layout;
    }

    /**
     * Forzar refresh
     */
    @Override
    public void onRefresh() {
        // The callback receives this listener, which gives it the pager, the location and the
        // layout it needs to redraw the pages and stop the spinner.
        this.pagerAdapter.weatherLoader.fetchForecast(this.pagerAdapter.activity, this.locality, new WeatherLoadCallback(this));
    }
}
