/*
 * Stand-in for the app's servers, which can't be had here. One small HTTP server on a free
 * loopback port; the app reaches it through the setting tiempo.server (requests.RequestManager
 * maps the scheme and host of every URL the code builds to it). Each answer is computed from the
 * request: forecasts from the location id and the clock, searches by filtering places.tsv, GeoIP
 * from the caller's address (GeoIp).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class StandInServer {

    /** One place of places.tsv. */
    static final class Place {
        int id, geoname, country, alertZone;
        String name, flag, zone;
        String[] hierarchy;
        double lat, lon;
    }

    private final HttpServer server;
    private final List<Place> places = new ArrayList<>();
    /** The folder of places.tsv, where every data file of the server is. */
    private final Path data;

    public StandInServer(Path placesFile) throws IOException {
        data = placesFile.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(placesFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            Place p = new Place();
            p.id = Integer.parseInt(f[0]);
            p.geoname = Integer.parseInt(f[1]);
            p.name = f[2];
            p.hierarchy = f[3].split("\\|");
            p.country = Integer.parseInt(f[4]);
            p.lat = Double.parseDouble(f[5]);
            p.lon = Double.parseDouble(f[6]);
            p.zone = f[7];
            p.flag = f[8];
            p.alertZone = Integer.parseInt(f[9]);
            places.add(p);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // requests are answered side by side, as a real server does: pictures take a while to draw
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.createContext("/geoip", ex -> GeoIp.answer(ex, data.resolve("geoip.tsv"), places));
        NewsStandIn.register(server, data.resolve("news.tsv"));
    }

    /** Starts with the places file of this folder, as the tests and the launcher do. */
    public static StandInServer startDefault() throws IOException {
        StandInServer s = new StandInServer(Paths.get("stubs", "server", "places.tsv"));
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = startDefault();
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        if (InfoPages.serve(ex)) {
            return;
        }
        String path = ex.getRequestURI().getRawPath();
        if (path.equals("/peticionMovil.php") && String.valueOf(ex.getRequestURI().getRawQuery()).matches("(.*&)?tipo=18(&.*)?")) {
            NewsStandIn.handleFeedback(ex); // text feedback; tipo 11, the satellite list, is the maps part's
            return;
        }
        if (MapsAlertsEndpoints.handles(path)) {
            MapsAlertsEndpoints.serve(ex, places, data); // warnings, maps, radar, satellites: query strings and images
            return;
        }
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        for (int i = 0; i < seg.length; i++) {
            seg[i] = URLDecoder.decode(seg[i], "UTF-8");
        }
        Object body;
        try {
            body = answer(path, seg);
        } catch (RuntimeException | JSONException e) {
            body = null;
        }
        if (body == null) {
            send(ex, 404, "text/plain", "not found: " + path);
        } else {
            send(ex, 200, "application/json; charset=utf-8", body.toString());
        }
    }

    private Object answer(String path, String[] seg) throws JSONException, IOException {
        if (path.startsWith("/app/forecast/v1/") || path.startsWith("/app/gforecast/v1/")) {
            int id = Integer.parseInt(seg[3].replace(".json", ""));
            boolean geoname = path.startsWith("/app/gforecast/");
            Place p = null;
            for (Place q : places) {
                if (geoname ? q.geoname == id : q.id == id) {
                    p = q;
                }
            }
            return p == null ? forecast(id, "UTC", id, 0, 0) : forecast(id, p.zone, p.id, p.lat, p.lon);
        }
        if (path.startsWith("/app/search/weather/v1/")) {
            return search(seg);
        }
        if (path.equals("/app/version/v1/android.json")) {
            // the version in production: version.txt's number (a run raises it to see the update prompt)
            String version = new String(Files.readAllBytes(data.resolve("version.txt")), StandardCharsets.UTF_8).trim();
            return new JSONObject().put("version", Integer.parseInt(version));
        }
        if (path.startsWith("/app/cmp/") || path.equals("/.well-known/deviceStorage.json")) {
            return CmpVendorServer.answer(data, path, seg);
        }
        return null;
    }

    // ---------------------------------------------------------------- search

    private JSONObject search(String[] seg) throws JSONException {
        String kind = seg[4];
        List<Place> found = new ArrayList<>();
        boolean geonames = false;
        String texto = null;
        double lat = 0, lon = 0;
        boolean byDistance = false;
        JSONArray others = new JSONArray();
        switch (kind) {
            case "txt": {
                int country = Integer.parseInt(seg[5]);
                String text = seg.length > 7 ? fold(seg[7]) : "";
                String region = seg.length > 8 ? fold(seg[8]) : "";
                for (Place p : places) {
                    if (text.isEmpty() ? p.country == country
                            : fold(p.name).contains(text) && (region.isEmpty() || fold(String.join(" ", p.hierarchy)).contains(region))) {
                        found.add(p);
                    }
                }
                break;
            }
            case "start":
            case "gps":
                lat = Long.parseLong(seg[7]) / 1e6 - 180;
                lon = Long.parseLong(seg[8]) / 1e6 - 180;
                byDistance = true;
                found.addAll(places);
                double la = lat, lo = lon;
                found.sort(Comparator.comparingDouble(p -> distance(la, lo, p)));
                found = new ArrayList<>(found.subList(0, Math.min(5, found.size())));
                break;
            case "id":
                for (Place p : places) {
                    if (p.id == Integer.parseInt(seg[7])) {
                        found.add(p);
                    }
                }
                break;
            case "code":
                // a locality's page name, as in its url: the first places whose name gives it
                for (Place p : places) {
                    if (found.size() < Integer.parseInt(seg[5]) && fold(p.name).replace(' ', '-').equals(seg[7])) {
                        found.add(p);
                    }
                }
                break;
            case "gid":
                geonames = true;
                for (Place p : places) {
                    if (p.geoname == Integer.parseInt(seg[6])) {
                        found.add(p);
                    }
                }
                break;
            case "activate":
            case "check":
            case "gcheck":
                // Activation succeeds for a known place of that country: the reply carries no
                // hits and the suggestion text "true".
                List<Place> known = new ArrayList<>();
                for (Place p : places) {
                    if (kind.equals("gcheck") ? p.geoname == Integer.parseInt(seg[5])
                            : p.id == Integer.parseInt(seg[6]) && p.country == Integer.parseInt(seg[5])) {
                        known.add(p);
                    }
                }
                texto = String.valueOf(!known.isEmpty());
                others = hits(known, false, false, 0, 0);
                break;
            default:
                return new JSONObject().put("ok", false);
        }
        JSONArray hits = hits(found, geonames, byDistance, lat, lon);
        JSONObject reply = new JSONObject().put("ok", true)
                .put("hits", geonames ? new JSONArray() : hits)
                .put("geonames", new JSONObject().put("hits", geonames ? hits : new JSONArray()))
                .put("other", new JSONArray());
        if (texto != null) {
            reply.getJSONArray("other").put(new JSONObject().put("texto", texto).put("hits", others));
        }
        return reply;
    }

    /** The hits of a search reply; a hierarchy ends with the continent and the world, as the parser expects. */
    static JSONArray hits(List<Place> found, boolean geonames, boolean byDistance, double lat, double lon) throws JSONException {
        JSONArray hits = new JSONArray();
        for (Place p : found) {
            JSONArray hierarchy = new JSONArray(p.hierarchy).put(p.zone.split("/")[0]).put("Tierra");
            JSONObject hit = new JSONObject()
                    .put("id", geonames ? p.geoname : p.id)
                    .put("lang", "es")
                    .put("pais", p.country)
                    .put("nombre", p.name)
                    .put("jerarquia", hierarchy)
                    .put("bandera", p.flag)
                    .put("coordenadas", new JSONObject().put("latitud", p.lat).put("longitud", p.lon))
                    .put("alertas", p.alertZone)
                    .put("url", "https://www.forecast.example/" + fold(p.name).replace(' ', '-') + ".html");
            if (geonames) {
                hit.put("gjerarquia", hierarchy);
            }
            if (byDistance) {
                hit.put("distancia", distance(lat, lon, p));
            }
            hits.put(hit);
        }
        return hits;
    }

    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static double distance(double lat, double lon, Place p) {
        double dLat = Math.toRadians(p.lat - lat), dLon = Math.toRadians(p.lon - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- forecast

    /**
     * Ten days of 24 hours from today (in the place's zone), drawn from a generator seeded by the
     * location id and the day, so the same place and day give the same weather; places nearer the
     * equator than 32 degrees are warmer. Sunrise and sunset follow the place's latitude, longitude
     * and the date.
     */
    static JSONObject forecast(int id, String zone, int seed, double lat, double lon) throws JSONException {
        ZoneId z = ZoneId.of(zone);
        LocalDate today = LocalDate.now(z);
        double warmth = Math.min(12, Math.max(0, 32 - Math.abs(lat)));
        long now = System.currentTimeMillis();
        JSONArray days = new JSONArray();
        for (int d = 0; d < 10; d++) {
            LocalDate date = today.plusDays(d);
            Random r = new Random(seed * 100_003L + date.toEpochDay());
            ZonedDateTime start = date.atStartOfDay(z);
            long t0 = start.toInstant().toEpochMilli();
            long t1 = start.plusDays(1).toInstant().toEpochMilli() - 1;
            double base = 8 + warmth + r.nextInt(18);
            int symbol = 1 + r.nextInt(22);
            double rain = symbol >= 5 ? Math.round(r.nextDouble() * 150) / 10.0 : 0;
            int prob = rain > 0 ? 30 + r.nextInt(70) : r.nextInt(20);
            JSONArray hours = new JSONArray();
            double max = -100, min = 100;
            for (int h = 0; h < 24; h++) {
                double temp = Math.round((base + 6 * Math.sin((h - 9) * Math.PI / 12)) * 10) / 10.0;
                max = Math.max(max, temp);
                min = Math.min(min, temp);
                int speed = 5 + r.nextInt(30);
                hours.put(new JSONObject()
                        .put("temperatura", new JSONObject().put("valor", temp).put("sensacion", temp - 1).put("rocio", temp - 6))
                        .put("viento", new JSONObject().put("velocidad", speed).put("rachas", speed + 10).put("icono", 1 + r.nextInt(104)))
                        .put("humedad", 40 + r.nextInt(50))
                        .put("cota_nieve", 1500 + 100 * r.nextInt(10))
                        .put("precipitacion", rain / 24)
                        .put("precipitacion_prb", prob)
                        .put("presion", 1000 + r.nextInt(30))
                        .put("simbolo", symbol)
                        .put("nubosidad", r.nextInt(100))
                        .put("niebla", false)
                        .put("utime", start.plusHours(h).toInstant().toEpochMilli())
                        .put("indice_uv", h > 7 && h < 19 ? 1 + r.nextInt(8) : 0));
            }
            long[] sun = sun(date, lat, lon);
            long sunrise = sun[0];
            long sunset = sun[1];
            int daySpeed = 5 + r.nextInt(30);
            days.put(new JSONObject()
                    .put("simbolo", symbol)
                    .put("sol", new JSONObject().put("salida", sunrise).put("puesta", sunset)
                            .put("primera_luz", sunrise - 1_800_000).put("ultima_luz", sunset + 1_800_000)
                            .put("medio", (sunrise + sunset) / 2).put("dianoche", 0))
                    .put("luna", new JSONObject().put("salida", sunset + 3_600_000).put("puesta", sunrise + 3_600_000)
                            .put("iluminada", (date.toEpochDay() % 30) * 100.0 / 29).put("icono", (int) (date.toEpochDay() % 30)))
                    .put("temperatura", new JSONObject().put("maxima", max).put("minima", min))
                    .put("viento", new JSONObject().put("icono", 1 + r.nextInt(104)).put("velocidad", daySpeed).put("rachas", daySpeed + r.nextInt(30)))
                    .put("precipitacion", rain)
                    .put("precipitacion_prb", prob)
                    .put("presion", 1000 + r.nextInt(30))
                    .put("humedad", 40 + r.nextInt(50))
                    .put("cota_nieve", 1500)
                    .put("utime", new JSONObject().put("start", t0).put("end", t1))
                    .put("niebla", false)
                    .put("indice_uv", 1 + r.nextInt(8))
                    .put("horas", hours));
        }
        return new JSONObject()
                .put("id", id)
                .put("expiracion", now + 6 * 3_600_000L)
                .put("zona", zone)
                .put("notificaciones", thresholds(today.atStartOfDay(z).toInstant().toEpochMilli(), Math.abs(lat)))
                .put("dias", days);
    }

    /**
     * The notices' limits for a place. The rain, snow and heat ones are times: a notice of that kind
     * is given while the location's last one is older, so today's start lets one a day. Places
     * beyond 45 degrees of latitude warn of wind from 30 km/h and of snow from 0.2 mm an hour.
     */
    static JSONObject thresholds(long dayStart, double lat) throws JSONException {
        boolean north = lat >= 45;
        return new JSONObject().put("temperatura", 35).put("viento", north ? 30 : 70)
                .put("lluvia_moderada", dayStart).put("lluvia_fuerte", 10).put("indice_uv", 8).put("nieve", dayStart)
                .put("heladas", 0L).put("calor_humedo", dayStart).put("nieve_umbral", north ? 0.2 : 1.0).put("probabilidad", 60);
    }

    /**
     * Sunrise and sunset (epoch ms) of a date at a place: the sun's declination and the equation of
     * time from the day of the year, the hour angle at which its centre is 0.833 degrees below the
     * horizon (all day or all night at the poles).
     */
    static long[] sun(LocalDate date, double lat, double lon) {
        double b = Math.toRadians(360.0 / 365 * (date.getDayOfYear() - 81));
        double eot = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double decl = Math.toRadians(-23.44 * Math.cos(Math.toRadians(360.0 / 365 * (date.getDayOfYear() + 10))));
        double phi = Math.toRadians(lat);
        double cos = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) * 4;
        double noon = 720 - 4 * lon - eot;
        long midnight = date.atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        return new long[]{midnight + Math.round((noon - halfDay) * 60_000), midnight + Math.round((noon + halfDay) * 60_000)};
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
