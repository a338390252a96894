package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * Stand-in for the news server's lists (welraRen.NewsRepository) as the news widget asks for them:
 * /app/search/news/v1/last/{country}/{lang}/p{page}/, .../last/{country}/{lang}/c{category}/p{page}/
 * and .../today/{country}/{lang}/. Ten articles a page, numbered from the country, the category,
 * the page and the day; the newest first, one an hour.
 */
final class News {
    private static final int PER_PAGE = 10;

    private News() {
    }

    static JSONObject list(String[] seg) throws JSONException {
        // seg: app search news v1 (last|today) {country} {lang} [c{category}] [p{page}]
        if (seg.length < 7 || !(seg[4].equals("last") || seg[4].equals("today"))) {
            return null;
        }
        int country = Integer.parseInt(seg[5]);
        String lang = seg[6];
        int category = 0;
        int page = 1;
        for (int i = 7; i < seg.length; i++) {
            if (seg[i].startsWith("c")) {
                category = Integer.parseInt(seg[i].substring(1));
            } else if (seg[i].startsWith("p")) {
                page = Integer.parseInt(seg[i].substring(1));
            }
        }
        long day = LocalDate.now(ZoneOffset.UTC).toEpochDay();
        long newest = System.currentTimeMillis() / 3_600_000L * 3_600_000L;
        JSONArray hits = new JSONArray();
        for (int i = 0; i < PER_PAGE; i++) {
            int n = (page - 1) * PER_PAGE + i;
            int cat = category > 0 ? category : 1 + n % 4;
            int id = (int) ((day % 1000) * 100_000 + country * 1000 + cat * 100 + n);
            long published = newest - n * 3_600_000L;
            hits.put(new JSONObject().put("id", id).put("categoria", cat).put("tipo", n % 5 == 4 ? 1 : 0)
                    .put("articulo", new JSONObject().put("idioma", lang).put("destacado", n == 0)
                            .put("url", "noticia-" + id)
                            .put("foto", "https://services.forecast.example/app/search/news/v1/foto/" + id + ".jpg")
                            .put("titulo", "Noticia " + id + " (" + lang + ")")
                            .put("entradilla", "Resumen de la noticia " + id)
                            .put("publicado", published).put("expiracion", published + 7 * 86_400_000L)
                            .put("redactor", new JSONObject().put("id", 1 + cat).put("pais", country)
                                    .put("avatar", "").put("nombre", "Redacción " + cat).put("url", "redaccion-" + cat))));
        }
        return new JSONObject().put("ok", true).put("total", 5 * PER_PAGE).put("hits", hits);
    }
}
