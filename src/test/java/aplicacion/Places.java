/*
 * Registers a new location with LocationManager, then starts ForecastManager's fetch for it and
 * blocks until the fetch callback fires. A test therefore gets back a place that is already stored
 * and has had its forecast answered.
 */
package aplicacion;

import android.content.Context;

import forecast.ForecastManager;
import forecast.NotificationExecution;
import localidad.AlertZone;
import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;
import mapas.TipoMapa;

/** Saves a location as a search would, with its forecast fetched from the stand-in server. */
final class Places {
    private Places() {
    }

    static SavedLocation save(Context c, int id, String name, int alertZone, String province) throws Exception {
        MeteoID meteo = new MeteoID(id, 0);
        SavedLocation loc = new SavedLocation(meteo, name, new AlertZone(alertZone, province), name.toLowerCase(),
                true, false, false, System.currentTimeMillis(), 40.4, -3.7, true, 0, TipoMapa.LLUVIA_NUBOSIDAD,
                new NotificationExecution(meteo, 0, 0, 0, 0), 0, 58);
        LocationManager.getInstance(c).addLocation(loc, c);
        // A one-slot array, because the lambda may only capture effectively final locals yet must
        // record that the callback ran.
        boolean[] done = new boolean[1];
        ForecastManager.getInstance(c).fetchForecast(c, loc, (f, fresh) -> done[0] = true);
        // Polls the main looper for up to 30 s. The calling test fails if the callback never runs.
        StandInAppTest.await("the forecast of " + name, () -> done[0]);
        return loc;
    }
}
