package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Random;

/**
 * Stand-in for the warnings server's zone summaries (alertas.AlertTask, NotificationResponseListener):
 * /app/warnings/v1/zones/not/{zone} and /zones/not-restrict/{zone} answer
 * {"n":[{"id","riesgo","cantidad"}]}, drawn from a generator seeded by the zone and the day.
 */
final class Warnings {
    private Warnings() {
    }

    static JSONObject zone(String[] seg) throws JSONException {
        // seg: app warnings v1 zones (not|not-restrict) {zone}
        if (seg.length != 6 || !(seg[4].equals("not") || seg[4].equals("not-restrict"))) {
            return null;
        }
        int zone = Integer.parseInt(seg[5]);
        Random r = new Random(zone * 1_000_003L + LocalDate.now(ZoneOffset.UTC).toEpochDay());
        int count = r.nextInt(4);
        int risk = count == 0 ? 0 : 1 + r.nextInt(3);
        return new JSONObject().put("n", new JSONArray()
                .put(new JSONObject().put("id", zone).put("riesgo", risk).put("cantidad", count)));
    }
}
