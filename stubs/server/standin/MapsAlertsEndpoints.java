/*
 * The stand-in server's answers for warnings, weather maps, radar and satellite images. Each is
 * computed from the request: warnings from the alert zones of places.tsv, the zone id and the day;
 * map and radar frame lists from the clock; tiles and pictures as PNGs (JPEG for the satellite base
 * map) whose colours follow the tile coordinates and the frame; the satellite list from
 * satellites.tsv.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import javax.imageio.ImageIO;

final class MapsAlertsEndpoints {

    private static final String[] PHENOMENA = {"Lluvias", "Vientos", "Tormentas", "Temperaturas máximas", "Nevadas", "Costeros"};
    private static final String[] CEP = {"precip", "viento", "temp2m", "nubes", "prcnub", "prsprc", "prsvie", "uvi", "tempmar",
            "prob", "rayos", "visibilidad", "rachas", "humedad"};
    private static final String[][] CEP_LEGENDS = {{"lluvia", "nieve"}, {"viento"}, {"temperatura"}, {"nubes"}, {"lluvia", "nubes"},
            {"lluvia"}, {"viento"}, {"uvi"}, {"tempmar"}, {"probabilidad"}, {"rayos"}, {"visibilidad"}, {"viento"}, {"humedad"}};
    private static final String[] WAM = {"oleajealtura", "oleajetotal", "oleajeviento", "oleajefondo"};
    /** Scales in base units: legend, lowest value, step. */
    private static final Object[][] SCALES = {{"lluvia", 0.5, 2.5}, {"nieve", 0.5, 2.5}, {"viento", 10.0, 15.0},
            {"temperatura", -10.0, 10.0}, {"nubes", 20.0, 20.0}, {"uvi", 2.0, 2.0}, {"tempmar", 10.0, 4.0},
            {"probabilidad", 20.0, 20.0}, {"rayos", 1.0, 5.0}, {"visibilidad", 1000.0, 2000.0}, {"humedad", 20.0, 20.0},
            {"altura", 0.5, 1.5}};

    private MapsAlertsEndpoints() {
    }

    static boolean handles(String path) {
        return path.startsWith("/app/warnings/") || path.startsWith("/app/tiles/lista/") || path.startsWith("/img/")
                || path.equals("/app/radar/timestamp/list.json") || path.endsWith("/peticionMovil.php");
    }

    /** Answers one request of these kinds, or 404 when its path or values don't fit. */
    static void serve(HttpExchange ex, List<StandInServer.Place> places, Path data) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/img/")) {
                type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
                body = image(seg, path.endsWith(".jpg"));
            } else if (path.endsWith("/peticionMovil.php")) {
                type = "text/xml; charset=UTF-8";
                body = satellites(ex.getRequestURI().getRawQuery(), data).getBytes(StandardCharsets.UTF_8);
            } else {
                Object json = path.startsWith("/app/warnings/") ? warnings(seg, places)
                        : path.startsWith("/app/tiles/lista/") ? mapList(seg[4]) : radarList();
                body = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | JSONException e) {
            body = null;
        }
        if (body == null) {
            type = "text/plain";
            body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body.length > 0 && !type.equals("text/plain") ? 200 : 404, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---------------------------------------------------------------- warnings

    /** The warnings of a zone on a day (0 today): risk 0..3 and the number of warnings, from the zone and the date. */
    static int[] zoneDay(int zone, int day) {
        Random r = new Random(zone * 7_919L + LocalDate.now(ZoneId.of("Europe/Madrid")).toEpochDay() + day);
        int risk = r.nextInt(4);
        return new int[]{risk, risk == 0 ? 0 : 1 + r.nextInt(3)};
    }

    private static StandInServer.Place zonePlace(int zone, List<StandInServer.Place> places) {
        for (StandInServer.Place p : places) {
            if (p.alertZone == zone && zone != 0) {
                return p;
            }
        }
        return null;
    }

    private static Object warnings(String[] seg, List<StandInServer.Place> places) throws JSONException {
        // app/warnings/v1/world | app/warnings/v1/zones/{not|not-restrict}/{id} | .../zones/det/{lang}/{day}/{id}
        if (seg[3].equals("world")) {
            JSONObject days = new JSONObject();
            for (int d = 0; d <= 2; d++) {
                JSONArray list = new JSONArray();
                for (StandInServer.Place p : places) {
                    int[] w = p.alertZone == 0 || zonePlace(p.alertZone, places) != p ? new int[]{0, 0} : zoneDay(p.alertZone, d);
                    if (w[1] > 0) {
                        list.put(new JSONObject().put("id", p.alertZone).put("r", w[0]).put("c", w[1]).put("la", p.lat).put("lo", p.lon));
                    }
                }
                days.put(String.valueOf(d), list);
            }
            return days;
        }
        int id = Integer.parseInt(seg[seg.length - 1]);
        StandInServer.Place p = zonePlace(id, places);
        if (seg[4].equals("det")) {
            int day = Integer.parseInt(seg[6]);
            int[] w = p == null ? new int[]{0, 0} : zoneDay(id, day);
            ZoneId zoneId = ZoneId.of(p == null ? "UTC" : p.zone);
            long start = LocalDate.now(zoneId).plusDays(day).atStartOfDay(zoneId).toEpochSecond();
            JSONArray alertas = new JSONArray();
            for (int i = 0; i < w[1]; i++) {
                alertas.put(new JSONObject()
                        .put("fenomeno", PHENOMENA[(id + i) % PHENOMENA.length])
                        .put("riesgo", i == 0 ? w[0] : 1 + (w[0] + i) % w[0])
                        .put("ambito", p.hierarchy[0] + ", " + p.hierarchy[1])
                        .put("inicio", start + 3600L * (6 + 4 * i))
                        .put("fin", start + 3600L * (12 + 4 * i))
                        .put("probabilidad", (40 + 20 * i) + "%-" + (60 + 20 * i) + "%")
                        .put("comentario", i == 0 ? "Se esperan " + PHENOMENA[id % PHENOMENA.length].toLowerCase()
                                + ". https://services.weather-app.example/img/alertas/" + id + "_" + day + ".png" : ""));
            }
            JSONArray d = new JSONArray();
            if (p != null) {
                d.put(new JSONObject().put("nombre", p.hierarchy[1]).put("alertas", alertas));
            }
            return new JSONObject().put("d", d);
        }
        // not / not-restrict: today's figures; the restricted one counts the warnings above yellow only
        int[] w = p == null ? new int[]{0, 0} : zoneDay(id, 0);
        int count = seg[4].equals("not-restrict") && w[0] < 2 ? 0 : w[1];
        return new JSONObject().put("n", new JSONArray().put(new JSONObject().put("id", id).put("riesgo", count == 0 ? 0 : w[0]).put("cantidad", count)));
    }

    // ---------------------------------------------------------------- maps and radar

    /** A frame every 3 hours from 6 hours ago to 2 days ahead, named by its UTC time. */
    private static Object mapList(String file) throws JSONException {
        boolean wam = file.equals("wam012.json");
        if (!wam && !file.equals("cep010.json")) {
            return null;
        }
        long step = 3 * 3_600_000L;
        long first = (System.currentTimeMillis() / step - 2) * step;
        SimpleDateFormat name = new SimpleDateFormat("yyyyMMddHH");
        name.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray images = new JSONArray();
        for (int i = 0; i < 18; i++) {
            long t = first + i * step;
            images.put(new JSONObject().put("utime", t).put("imagen", name.format(new Date(t))));
        }
        JSONObject tipos = new JSONObject();
        JSONObject escalas = new JSONObject();
        String[] types = wam ? WAM : CEP;
        for (int i = 0; i < types.length; i++) {
            String[] legends = wam ? new String[]{"altura"} : CEP_LEGENDS[i];
            tipos.put(types[i], new JSONObject().put("leyendas", new JSONArray(legends)).put("imagenes", images));
            for (String legend : legends) {
                escalas.put(legend, scale(legend));
            }
        }
        return new JSONObject().put("zoom", wam ? 5 : 6).put("tipos", tipos).put("escalas", escalas);
    }

    private static JSONObject scale(String legend) throws JSONException {
        for (Object[] s : SCALES) {
            if (s[0].equals(legend)) {
                JSONArray values = new JSONArray();
                for (int i = 0; i < 5; i++) {
                    values.put(new JSONObject().put("color", color(legend.hashCode() + i * 40)).put("importante", i % 2 == 0)
                            .put("valor", (double) s[1] + i * (double) s[2]));
                }
                return new JSONObject().put("min", new JSONObject().put("color", "ffffff").put("importante", false))
                        .put("valores", values).put("max", new JSONObject().put("color", "800080").put("importante", false));
            }
        }
        return null;
    }

    private static String color(int seed) {
        Random r = new Random(seed);
        return String.format("%02x%02x%02x", r.nextInt(256), r.nextInt(256), r.nextInt(256));
    }

    /** Radar frames every 10 minutes over the last 24 hours, the newest 5 minutes old at most. */
    private static Object radarList() throws JSONException {
        long step = 600;
        long last = (System.currentTimeMillis() / 1000 - 300) / step * step;
        JSONArray data = new JSONArray();
        for (long t = last - 24 * 3600 + step; t <= last; t += step) {
            data.put(t);
        }
        JSONArray valores = new JSONArray();
        for (int i = 0; i < 6; i++) {
            valores.put(new JSONObject().put("color", color(1000 + i)));
        }
        return new JSONObject().put("data", data)
                .put("escalas", new JSONObject().put("radar", new JSONObject().put("valores", valores).put("max", new JSONObject().put("color", "ff00ff"))))
                .put("zoom", 10).put("zoom_localidad", 7).put("opacidad", new JSONObject().put("android", 0.3));
    }

    /**
     * img/tiles/{cep010|wam012}/{z}/{x}/{y}/{frame}_{type}.png (256, transparent),
     * img/radar/tiles/{ts}/{size}/{z}/{x}/{y}.png, img/{background|foreground}/{white|satellite}/{z}/{x}/{y}@2x.{png|jpg} (512),
     * img/alertas/{zone}_{day}.png, img/satelite/{name}.png, and the news photos img/news/{id}.jpg and
     * img/redactor/{id}.jpg that NewsStandIn hands out, coloured from the id.
     */
    private static byte[] image(String[] seg, boolean jpeg) throws IOException {
        String last = seg[seg.length - 1].replaceAll("(@2x)?\\.(png|jpg)$", "");
        switch (seg[1]) {
            case "tiles": {
                int z = Integer.parseInt(seg[3]), x = Integer.parseInt(seg[4]), y = Integer.parseInt(seg[5]);
                checkTile(z, x, y);
                return tile(256, (last.hashCode() * 31 + z) * 31 + x * 17 + y, 0x90);
            }
            case "radar": {
                int size = Integer.parseInt(seg[4]), z = Integer.parseInt(seg[5]), x = Integer.parseInt(seg[6]), y = Integer.parseInt(last);
                checkTile(z, x, y);
                if (size != 256 && size != 512) {
                    return null;
                }
                return tile(size, (seg[3].hashCode() * 31 + z) * 31 + x * 17 + y, 0xc0);
            }
            case "background":
            case "foreground": {
                int z = Integer.parseInt(seg[3]), x = Integer.parseInt(seg[4]), y = Integer.parseInt(last);
                checkTile(z, x, y);
                boolean satellite = seg[2].equals("satellite");
                if (jpeg != (satellite && seg[1].equals("background"))) {
                    return null;
                }
                return seg[1].equals("background") ? picture(512, 512, (satellite ? 0x203040 : 0xf0f0f0) + ((x * 7 + y * 3 + z) % 16) * 0x10101, jpeg)
                        : tile(512, z * 1000 + x * 31 + y, 0xff);
            }
            case "alertas":
                return picture(640, 360, last.hashCode() & 0xffffff, false);
            case "satelite":
                return picture(800, 600, last.hashCode() & 0xffffff, false);
            case "news":
            case "redactor": {
                int w = seg[1].equals("news") ? 640 : 200, h = seg[1].equals("news") ? 360 : 200;
                return jpeg ? picture(w, h, Integer.parseInt(last) * 0x9e3779 & 0xffffff, true) : null;
            }
            default:
                return null;
        }
    }

    private static void checkTile(int z, int x, int y) {
        if (z < 0 || z > 22 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) {
            throw new IllegalArgumentException("no such tile");
        }
    }

    /** A transparent square crossed by a row band and a column band whose colours and places follow the seed. */
    private static byte[] tile(int size, int seed, int alpha) throws IOException {
        Random r = new Random(seed);
        int rows = alpha << 24 | r.nextInt(0x1000000), columns = alpha << 24 | r.nextInt(0x1000000);
        int top = r.nextInt(size / 2), bottom = top + size / 4 + r.nextInt(size / 4);
        int left = r.nextInt(size / 2), right = left + size / 8 + r.nextInt(size / 4);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                img.setRGB(x, y, x >= left && x < right ? columns : y >= top && y < bottom ? rows : 0);
            }
        }
        return encode(img, "png");
    }

    /** An opaque picture of one colour with a darker frame. */
    private static byte[] picture(int w, int h, int rgb, boolean jpeg) throws IOException {
        BufferedImage img = new BufferedImage(w, h, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean edge = x < 8 || y < 8 || x >= w - 8 || y >= h - 8;
                img.setRGB(x, y, 0xff000000 | (edge ? (rgb >> 1) & 0x7f7f7f : rgb));
            }
        }
        return encode(img, jpeg ? "jpg" : "png");
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- satellites

    /** tipo=11&p={country profile id}: the country's rows of satellites.tsv, as compact XML. */
    private static String satellites(String query, Path data) throws IOException {
        String p = null;
        String tipo = null;
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith("p=")) {
                p = kv.substring(2);
            } else if (kv.startsWith("tipo=")) {
                tipo = kv.substring(5);
            }
        }
        if (!"11".equals(tipo) || p == null) {
            return null;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><satelites><lista>");
        for (String line : Files.readAllLines(data.resolve("satellites.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 4 || !f[0].equals(p)) {
                continue;
            }
            xml.append("<sat zona=\"").append(f[1]).append("\" imagen=\"https://services.weather.example/img/satelite/")
                    .append(f[2]).append(".png\" tipo=\"").append(f[3]).append("\"/>");
        }
        return xml.append("</lista></satelites>").toString();
    }
}
