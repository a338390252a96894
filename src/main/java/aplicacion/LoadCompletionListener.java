package aplicacion;

import java.util.ArrayList;

import forecast.Forecast;
import forecast.ForecastListener;
import localidad.SavedLocation;

/**
 * One per location that InicialActivity.updateLocations fetches. Every answer counts, with or
 * without a forecast; when all the locations have answered, the launcher moves on.
 */
class LoadCompletionListener implements ForecastListener {
    final InicialActivity activity;
    final ArrayList<SavedLocation> locations;

    LoadCompletionListener(InicialActivity activity, ArrayList<SavedLocation> locations) {
        this.activity = activity;
        this.locations = locations;
    }

    @Override
    public void onForecastReady(Forecast forecast, boolean fresh) {
        activity.pendingLocationCount++;
        if (activity.pendingLocationCount == locations.size()) {
            activity.openDeepLinkOrDefault();
        }
    }
}
