/*
 * Forecast callback that reports a saved location's id to the search fragment once that location's
 * forecast load finishes.
 */
package aplicacion;

import forecast.Forecast;
import forecast.ForecastListener;
import localidad.SavedLocation;

class LocalidadSelectedListener implements ForecastListener {
    final SavedLocation location;
    final BuscadorFragment fragment;

    LocalidadSelectedListener(BuscadorFragment buscadorFragment, SavedLocation savedLocation) {
        this.fragment = buscadorFragment;
        this.location = savedLocation;
    }

    @Override
    public void onForecastReady(Forecast forecast, boolean success) {
        // Runs whether or not the load succeeded; both the forecast and the success flag are
        // ignored.
        this.fragment.onMeteoIdSelected(this.location.getId());
    }
}
