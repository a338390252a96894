package aplicacion;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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
        boolean[] done = new boolean[1];
        ForecastManager.getInstance(c).fetchForecast(c, loc, (f, fresh) -> done[0] = true);
        idleUntil(() -> done[0]);
        return loc;
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, 10 s at most. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        idleUntil(condition, 10_000);
    }

    static void idleUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
