/*
 * Stand-in for the news, editors and feedback servers. The articles of a country are computed from
 * news.tsv (how many, their writers and topics) and the clock: article k (0 = newest) is published
 * k * 2 hours before the current hour, takes category 1 + k % 4 and writer k % writers, is a video
 * when k % 5 == 2 and has no writer when k % 7 == 6. Lists come in pages of 10 with an Expires
 * header ten minutes ahead (newsAsked() lists the paths asked). The feedback endpoints check the
 * fields they need, answer and record what they received (received()).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NewsStandIn {

    static final int PAGE = 10;

    private final Map<Integer, Integer> counts = new HashMap<>();
    private final List<String[]> redactors = new ArrayList<>();
    private final Map<Integer, String[]> topics = new HashMap<>();

    private static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> NEWS_ASKED = Collections.synchronizedList(new ArrayList<>());

    private NewsStandIn(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            if (f[0].equals("country")) {
                counts.put(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            } else if (f[0].equals("redactor")) {
                redactors.add(f);
            } else if (f[0].equals("tema")) {
                topics.put(Integer.parseInt(f[1]), f);
            }
        }
    }

    /** Adds the news, editors and feedback paths to the server. */
    static void register(HttpServer server, Path data) throws IOException {
        NewsStandIn news = new NewsStandIn(data);
        server.createContext("/app/search/news/", news::handleNews);
        server.createContext("/app/usr/v1/", NewsStandIn::handleFeedback);
    }

    /** What the feedback endpoints received, oldest first: the path ("path") and each field. */
    public static List<Map<String, String>> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    /** The news paths asked for, oldest first. */
    public static List<String> newsAsked() {
        synchronized (NEWS_ASKED) {
            return new ArrayList<>(NEWS_ASKED);
        }
    }

    public static void clearReceived() {
        RECEIVED.clear();
        NEWS_ASKED.clear();
    }

    // ---------------------------------------------------------------- news

    private void handleNews(HttpExchange ex) throws IOException {
        // the news paths hold ids, page numbers, language codes and ASCII url codes only
        String path = ex.getRequestURI().getPath();
        NEWS_ASKED.add(path);
        JSONObject body = null;
        try {
            body = news(path.replaceAll("^/+|/+$", "").split("/"));
        } catch (RuntimeException | JSONException e) {
            // unknown path: not found
        }
        if (body == null) {
            StandInServer.send(ex, 404, "text/plain", "not found: " + path);
            return;
        }
        ex.getResponseHeaders().set("Expires",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusMinutes(10)));
        StandInServer.send(ex, 200, "application/json; charset=utf-8", body.toString());
    }

    /** seg: app search news v1|v2 kind ... */
    private JSONObject news(String[] seg) throws JSONException {
        String kind = seg[4];
        if (seg[3].equals("v2") && kind.equals("redactors")) {
            int country = Integer.parseInt(seg[5]);
            JSONArray list = new JSONArray();
            for (String[] r : redactors) {
                if (Integer.parseInt(r[2]) == country) {
                    list.put(redactor(r));
                }
            }
            return new JSONObject().put("ok", true).put("redactores", list);
        }
        int country = Integer.parseInt(seg[5]);
        String lang = "es";
        List<Integer> found = new ArrayList<>();
        int page = 1;
        switch (kind) {
            case "last": {
                // last/{c}/{l}/p{p}, last/{c}/{l}/c{cat}/p{p}, last/{c}/r{r}/p{p}
                int category = 0, redactor = -1;
                for (int i = 6; i < seg.length; i++) {
                    char c = seg[i].charAt(0);
                    String n = seg[i].substring(1);
                    if (c == 'p' && n.matches("\\d+")) {
                        page = Integer.parseInt(n);
                    } else if (c == 'c' && n.matches("\\d+")) {
                        category = Integer.parseInt(n);
                    } else if (c == 'r' && n.matches("\\d+")) {
                        redactor = Integer.parseInt(n);
                    } else {
                        lang = seg[i];
                    }
                }
                for (int k = 0; k < count(country); k++) {
                    String[] w = writer(country, k);
                    if ((category == 0 || categoryOf(k) == category)
                            && (redactor < 0 || (w != null && Integer.parseInt(w[1]) == redactor))) {
                        found.add(k);
                    }
                }
                break;
            }
            case "today": {
                lang = seg[6];
                long dayAgo = System.currentTimeMillis() / 1000 - 86400;
                for (int k = 0; k < count(country); k++) {
                    if (published(k) > dayAgo) {
                        found.add(k);
                    }
                }
                break;
            }
            case "id":
            case "key": {
                // id/{cc}/{l}/{id}.json, key/{cc}/{slug}.json
                String last = seg[seg.length - 1].replace(".json", "");
                if (kind.equals("id")) {
                    lang = seg[6];
                }
                for (int k = 0; k < count(country); k++) {
                    if (kind.equals("id") ? Integer.parseInt(last) == id(country, k) : last.equals(slug(country, k))) {
                        found.add(k);
                    }
                }
                JSONArray hits = new JSONArray();
                for (int k : found) {
                    hits.put(article(country, k, lang, true));
                }
                return new JSONObject().put("ok", true).put("total", found.size()).put("hits", hits);
            }
            default:
                return new JSONObject().put("ok", false);
        }
        JSONArray hits = new JSONArray();
        for (int i = (page - 1) * PAGE; page > 0 && i < found.size() && i < page * PAGE; i++) {
            hits.put(article(country, found.get(i), lang, false));
        }
        return new JSONObject().put("ok", true).put("total", found.size()).put("hits", hits);
    }

    private int count(int country) {
        return counts.getOrDefault(country, 0);
    }

    static int categoryOf(int k) {
        return 1 + k % 4;
    }

    static int id(int country, int k) {
        return country * 1000 + k + 1;
    }

    /** Epoch seconds: k * 2 hours before the current hour. */
    static long published(int k) {
        long hour = System.currentTimeMillis() / 1000 / 3600 * 3600;
        return hour - k * 7200L;
    }

    private String slug(int country, int k) {
        return StandInServer.fold(topics.get(categoryOf(k))[3]).replaceAll("[^a-z0-9]+", "-") + "-" + id(country, k);
    }

    private String[] writer(int country, int k) {
        if (k % 7 == 6) {
            return null;
        }
        List<String[]> own = new ArrayList<>();
        for (String[] r : redactors) {
            if (Integer.parseInt(r[2]) == country) {
                own.add(r);
            }
        }
        return own.isEmpty() ? null : own.get(k % own.size());
    }

    private JSONObject article(int country, int k, String lang, boolean full) throws JSONException {
        String[] topic = topics.get(categoryOf(k));
        int id = id(country, k);
        long publicado = published(k);
        JSONObject a = new JSONObject()
                .put("idioma", lang)
                .put("destacado", k == 0)
                .put("url", "https://www.forecast.example/noticias/" + topic[2] + "/" + slug(country, k) + ".html")
                .put("foto", "https://services.forecast.example/img/news/" + id + ".jpg")
                .put("titulo", topic[3] + " (" + (k + 1) + ")")
                .put("entradilla", "Resumen del artículo " + id + ".")
                .put("publicado", publicado)
                .put("expiracion", publicado + 7 * 86400);
        String[] w = writer(country, k);
        if (w != null) {
            a.put("redactor", redactor(w));
        }
        JSONObject hit = new JSONObject().put("id", id).put("categoria", categoryOf(k)).put("tipo", k % 5 == 2 ? 1 : 0);
        if (full) {
            a.put("fotos", new JSONArray().put(a.getString("foto")))
                    .put("tags", new JSONArray().put(topic[2]))
                    .put("contenido", "<p>" + topic[3] + ": texto del artículo " + id + ".</p>")
                    .put("modificado", publicado + 600);
            // the two next articles of the same category, older first
            JSONArray related = new JSONArray();
            for (int j = k + 4; j < count(country) && related.length() < 2; j += 4) {
                related.put(article(country, j, lang, false));
            }
            a.put("relacionados", related);
            hit.put("resources", new JSONArray());
        }
        return hit.put("articulo", a);
    }

    private static JSONObject redactor(String[] r) throws JSONException {
        String nombre = r[3];
        return new JSONObject()
                .put("id", Integer.parseInt(r[1]))
                .put("pais", Integer.parseInt(r[2]))
                .put("avatar", "https://services.forecast.example/img/redactor/" + r[1] + ".jpg")
                .put("nombre", nombre)
                .put("url", "https://www.forecast.example/redactores/" + StandInServer.fold(nombre).replace(' ', '-') + ".html")
                .put("descripcion", r[4])
                .put("social", new JSONObject().put("facebook", r[5]).put("twitter", r[6]).put("instagram", r[7]).put("google", ""));
    }

    // ---------------------------------------------------------------- feedback

    /**
     * peticionMovil.php?tipo=18 (text feedback: a reason "motivo" other than 0 and the app's
     * language), POST usr/v1/lfeedback/ (location report: language and coordinates) and POST
     * usr/v1/wfeedback/ (weather report: location, hour and symbols). Unknown or incomplete
     * requests get 400 (text) or {"ok":false}.
     */
    static void handleFeedback(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("path", path);
        if (path.equals("/peticionMovil.php")) {
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            RECEIVED.add(fields);
            boolean ok = "18".equals(fields.get("tipo")) && fields.getOrDefault("motivo", "").matches("[1-9]\\d*")
                    && !fields.getOrDefault("idioma", "").isEmpty();
            StandInServer.send(ex, ok ? 200 : 400, "text/plain", ok ? "OK" : "bad request");
            return;
        }
        boolean ok;
        try (InputStream in = ex.getRequestBody()) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                fields.put(key, String.valueOf(json.get(key)));
            }
            if (path.equals("/app/usr/v1/lfeedback/")) {
                ok = !json.optString("lang").isEmpty() && json.has("latitud") && json.has("longitud")
                        && Math.abs(json.getDouble("latitud")) <= 90 && Math.abs(json.getDouble("longitud")) <= 180;
            } else if (path.equals("/app/usr/v1/wfeedback/")) {
                ok = json.has("localidad") && json.getLong("utime") > 0
                        && json.has("simbolo_ofrecido") && json.has("simbolo_sugerido");
            } else {
                ok = false;
            }
        } catch (JSONException | RuntimeException e) {
            ok = false;
        }
        RECEIVED.add(fields);
        StandInServer.send(ex, 200, "application/json; charset=utf-8", "{\"ok\":" + ok + "}");
    }
}
