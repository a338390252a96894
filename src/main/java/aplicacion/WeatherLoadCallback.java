/*
 * Runs when a refresh fetch completes, redrawing the pager from the location's stored forecast and
 * stopping the spinner; the forecast argument and the success flag are not read.
 */
package aplicacion;

import forecast.Forecast;
import forecast.ForecastListener;

class WeatherLoadCallback implements ForecastListener {

    final LocalityRefreshListener owner;

    WeatherLoadCallback(LocalityRefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public void onForecastReady(Forecast forecast, boolean success) {
        /* Refrescar la view */
        this.owner.pagerAdapter.refreshLocality(this.owner.locality);
        this.owner.layout.setRefreshing(false);
    }

}
