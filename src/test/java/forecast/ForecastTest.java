/*
 * Builds forecasts from JSON in the server's field names and checks how Forecast picks today,
 * tomorrow and the day after against the current clock. day makes one day whose hour, sun and moon
 * times are offsets from its start. forecast wraps days with a fixed id, an expiry an hour after
 * now and an empty zone. The test puts today's start five hours before now, so exactly one day has
 * started and not ended, with one ended day before it and two later days after.
 */
package forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the forecast screens rest on, read from the server's format. */
public class ForecastTest {

    /**
     * Times in the server's format are epoch milliseconds, so they compare directly with
     * System.currentTimeMillis.
     */
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR;

    /** A day of the server's format starting at start, with hours every hour from its start. */
    private static JSONObject day(long start, int hours) throws Exception {
        JSONArray list = new JSONArray();
        // Hour h has temperature h and utime start + h hours; for example, hour 5 of a day
        // starting at T has utime T + 5 h.
        for (int h = 0; h < hours; h++) {
            list.put(new JSONObject()
                    .put("temperatura", new JSONObject().put("valor", h).put("sensacion", h).put("rocio", 0))
                    .put("viento", new JSONObject().put("velocidad", 10).put("rachas", 20).put("icono", 9))
                    .put("humedad", 50).put("cota_nieve", 1500).put("precipitacion", 0).put("presion", 1013)
                    .put("simbolo", 1).put("nubosidad", 0).put("niebla", false).put("utime", start + h * HOUR).put("indice_uv", 0));
        }
        // The day's end is start + DAY - 1, so consecutive days never overlap: the next day starts
        // one millisecond later.
        return new JSONObject().put("simbolo", 1)
                .put("sol", new JSONObject().put("salida", start + 7 * HOUR).put("puesta", start + 19 * HOUR)
                        .put("primera_luz", start + 6 * HOUR).put("ultima_luz", start + 20 * HOUR).put("medio", start + 13 * HOUR).put("dianoche", 0))
                .put("luna", new JSONObject().put("salida", start).put("puesta", start).put("iluminada", 50.4).put("icono", 7))
                .put("temperatura", new JSONObject().put("maxima", 20).put("minima", 10))
                .put("viento", new JSONObject().put("icono", 9).put("velocidad", 10).put("rachas", 20))
                .put("precipitacion", 0).put("precipitacion_prb", 0).put("presion", 1013).put("humedad", 50).put("cota_nieve", 1500)
                .put("utime", new JSONObject().put("start", start).put("end", start + DAY - 1))
                .put("niebla", false).put("indice_uv", 3).put("horas", list);
    }

    private static Forecast forecast(JSONObject... days) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject d : days) {
            list.put(d);
        }
        // The expiry is set one hour after now and the zone is left empty, which the test expects
        // to be read as UTC.
        return new Forecast(new JSONObject().put("id", 1001).put("expiracion", System.currentTimeMillis() + HOUR).put("zona", "")
                .put("notificaciones", new JSONObject().put("temperatura", 35).put("viento", 70).put("lluvia_moderada", 0)
                        .put("lluvia_fuerte", 10).put("indice_uv", 8).put("nieve", 0).put("heladas", 0).put("calor_humedo", 0)
                        .put("nieve_umbral", 1.0).put("probabilidad", 60))
                .put("dias", list));
    }

    @Test
    public void todayIsTheLastDayStartedAndEndedDaysAreDropped() throws Exception {
        long now = System.currentTimeMillis();
        long todayStart = now - 5 * HOUR;
        Forecast f = forecast(day(todayStart - DAY, 24), day(todayStart, 24), day(todayStart + DAY, 24), day(todayStart + 2 * DAY, 24));

        // Four days are given and three kept, because yesterday's end lies before now.
        assertEquals("yesterday, ended, is dropped", 3, f.getDayCount());
        assertEquals(todayStart, f.getToday().getStartTime());
        assertEquals(todayStart + DAY, f.getTomorrow().getStartTime());
        assertEquals(todayStart + 2 * DAY, f.getAfterTomorrow().getStartTime());
        assertEquals("empty zone read as UTC", "UTC", f.getZone());
        // the hour nearest now: 5 h after the day's start
        assertEquals(todayStart + 5 * HOUR, f.getCurrentHour().getTime());

        // A single day starting an hour from now: none has started, so there is no today and
        // hasDays is false.
        Forecast later = forecast(day(now + HOUR, 24));
        assertNull("no day started yet", later.getToday());
        assertFalse(later.hasDays());
        assertNull("one hour gives no spacing to find the current one", forecast(day(todayStart, 1)).getCurrentHour());
    }
}
