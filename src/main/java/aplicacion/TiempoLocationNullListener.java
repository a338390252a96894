/*
 * Forecast callback that refreshes its saved location's page whenever non-null data arrives,
 * whether cached or fresh.
 */
package aplicacion;

import forecast.Forecast;
import forecast.ForecastListener;
import localidad.SavedLocation;

class TiempoLocationNullListener implements ForecastListener
{
    final TiempoActivity activity;
    final SavedLocation loc;

    TiempoLocationNullListener(TiempoActivity activity, SavedLocation loc) {
        this.activity = activity;
        this.loc = loc;
    }

    @Override
    public void onForecastReady( Forecast data, boolean cache)
    {
        // Null data leaves the page as it is; the lock only orders calls on this listener
        // instance.
        synchronized (this) {
            if (data!=null) activity.adaptadorPaginas.refreshLocality(this.loc);
        }

    }
}
