/*
 * Forecast callback that refreshes the page for its saved location only when non-null data arrives
 * from cache; fresh or null results change nothing.
 */
package aplicacion;

import forecast.Forecast;
import forecast.ForecastListener;
import localidad.SavedLocation;

class TiempoLocationListener implements ForecastListener
{
    final TiempoActivity activity;
    final SavedLocation loc;

    TiempoLocationListener(TiempoActivity activity, SavedLocation loc) {
        this.activity = activity;
        this.loc = loc;
    }

    @Override
    public void onForecastReady( Forecast data, boolean cache)
    {
        // The lock is this listener instance, so it only orders calls made on this same object.
        synchronized (this) {
            if ((data!=null)&&(cache)) activity.adaptadorPaginas.refreshLocality(loc);
        }

    }
}
