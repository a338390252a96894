/*
 * Builds forecast JSON in the field names the app reads, anchored to the current clock, so tests
 * can place a storm hour, sunrise, sunset and last light at known offsets from now. around returns
 * four UTC days of 24 hourly entries with fixed fair values except the chosen symbols. middayZone
 * moves the default time zone so that the local time reads 13:xx, and returns the previous zone so
 * the caller can restore it.
 */
package aplicacion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/** Forecasts drawn around the present moment, for the rules that hang on the clock. */
final class Forecasts {
    /**
     * Milliseconds in one hour.
     */
    static final long H = 3_600_000L;

    private Forecasts() {
    }

    /**
     * Four UTC days of 24 hours, fair weather except the hour holding stormAt (symbol 12, or
     * symbol for every hour from tomorrow on when tomorrowSymbol > 0). Day light runs from
     * sunrise to sunset, given relative to now; lastLight relative to now too (null: none).
     */
    static JSONObject around(long stormAt, long sunriseIn, long sunsetIn, Long lastLightIn, int tomorrowSymbol) throws JSONException {
        // Epoch milliseconds are aligned to UTC days, so subtracting the remainder gives today's
        // UTC midnight; at 10:30 UTC now is cut back to 00:00 UTC.
        long now = System.currentTimeMillis();
        long midnight = now - (now % (24 * H));
        JSONArray days = new JSONArray();
        for (int d = 0; d < 4; d++) {
            // Day d starts d whole days after that midnight; d runs from 0 to 3.
            long start = midnight + d * 24 * H;
            JSONArray hours = new JSONArray();
            for (int h = 0; h < 24; h++) {
                long t = start + h * H;
                // tomorrowSymbol, when above zero, wins for every hour from day 1 on; otherwise
                // only the hour whose range [t, t+H) holds stormAt gets 12. With stormAt = now +
                // 2H at 10:30, that is the 12:00 hour of day 0.
                int symbol = d > 0 && tomorrowSymbol > 0 ? tomorrowSymbol : (stormAt >= t && stormAt < t + H) ? 12 : 2;
                hours.put(new JSONObject()
                        .put("temperatura", new JSONObject().put("valor", 20.0).put("sensacion", 20.0).put("rocio", 10.0))
                        .put("viento", new JSONObject().put("velocidad", 10).put("rachas", 20).put("icono", 2))
                        .put("humedad", 50).put("cota_nieve", 2000).put("precipitacion", 0.0).put("precipitacion_prb", 0)
                        .put("presion", 1015).put("simbolo", symbol).put("nubosidad", 10).put("niebla", false)
                        .put("utime", t).put("indice_uv", 3.0));
            }
            // Sun times are offsets from now, not from midnight, moved on by one day per day
            // index; first light is always one hour before sunrise, and last light is 0 when none
            // is given.
            long shift = d * 24 * H;
            days.put(new JSONObject()
                    .put("simbolo", d > 0 && tomorrowSymbol > 0 ? tomorrowSymbol : 2)
                    .put("sol", new JSONObject().put("salida", now + shift + sunriseIn).put("puesta", now + shift + sunsetIn)
                            .put("primera_luz", now + shift + sunriseIn - H)
                            .put("ultima_luz", lastLightIn == null ? 0 : now + shift + lastLightIn)
                            .put("medio", now + shift).put("dianoche", 0))
                    .put("luna", new JSONObject().put("salida", start + 18 * H).put("puesta", start + 7 * H)
                            .put("iluminada", 50.0).put("icono", 3))
                    .put("temperatura", new JSONObject().put("maxima", 25.0).put("minima", 12.0))
                    .put("viento", new JSONObject().put("icono", 2).put("velocidad", 10).put("rachas", 20))
                    .put("precipitacion", 0.0).put("precipitacion_prb", 0).put("presion", 1015).put("humedad", 60)
                    .put("cota_nieve", 2000).put("utime", new JSONObject().put("start", start).put("end", start + 24 * H - 1))
                    .put("niebla", false).put("indice_uv", 5.0).put("horas", hours));
        }
        // Expires six hours from now in the UTC zone, so a cache check made during a test sees it
        // as current.
        return new JSONObject().put("id", 1001).put("expiracion", now + 6 * H).put("zona", "UTC")
                .put("notificaciones", new JSONObject().put("temperatura", 5).put("viento", 50).put("lluvia_moderada", 0L)
                        .put("lluvia_fuerte", 10).put("indice_uv", 8).put("nieve", 0L).put("heladas", 0L)
                        .put("calor_humedo", 0L).put("nieve_umbral", 1.0).put("probabilidad", 50))
                .put("dias", days);
    }

    /** Sets the device's zone to a whole-hour offset where the local time is 13:xx now. */
    static TimeZone middayZone() {
        TimeZone before = TimeZone.getDefault();
        // Offset needed to turn the UTC hour into 13. At 09:xx UTC it is +4 and formats as
        // GMT+04:00; at 20:xx UTC it is -7, GMT-07:00. It runs from +13 at hour 0 to -10 at hour
        // 23.
        int offset = 13 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        // Returns the zone in force before the change, for the caller to set back.
        return before;
    }
}
