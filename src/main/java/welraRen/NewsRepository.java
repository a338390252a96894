/*
 * Loads news from a JSON search service through a shared Volley request manager, parses the hits
 * into NewsItem or full NewsArticle objects, and keeps expiring per-type caches. Each public load
 * method builds a URL from the stored country and language and calls fetchOrDeliver, which either
 * hands a fresh cached list to the listener at once or queues a NewsJsonRequest. The response
 * listener object built with this repository leads to handleResponse, which parses, stores the
 * list with the expiry taken from the Expires header, and delivers it. Category and redactor page
 * caches are dropped whenever the requested category or redactor changes, and reset clears
 * everything and rereads language and country.
 */
package welraRen;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

import requests.RequestManager;
import requests.RequestTag;

public class NewsRepository {
    /**
     * Prefix for every news URL; loadRedactors uses its own v2 address instead.
     */
    private final String baseUrl = "https://services.forecast.example/app/search/news/v1/";

    /**
     * Created on the first getInstance call and then shared, so the Context passed to later calls
     * is ignored.
     */
    private static NewsRepository instance;
    private RequestManager requestQueue;

    /**
     * Read only in the constructor and reset, so a country or language change reaches the URLs
     * only after reset.
     */
    private Locality country;
    private String language;

    /**
     * Filled in parseArticles with each thumbnail by id, keeping the first copy seen; replaced
     * when the category changes or on reset.
     */
    private SparseArray<NewsItem> articlesCache; // <id, noticia_resumida>
    /**
     * Each Pair holds the expiry in epoch milliseconds and the list for one page, keyed by page
     * number; page 1 also supplies filler for related articles.
     */
    private SparseArray<Pair<Long,ArrayList<NewsItem>>> categoryPagesCache; // caché de páginas para noticias generales(c:0) y temáticas (c:más_de_0)
    private Pair<Long,ArrayList<NewsItem>> idCache; // caché de la última noticia cargada desde id o urlcode
    private Pair<Long,ArrayList<NewsItem>> noticeCache; // caché de noticias de tipo NOTICE
    private Pair<Long,ArrayList<NewsItem>> todayCache; // caché de noticias de hoy

    private SparseArray<NewsItem> redactorArticlesCache; // <id, noticia_resumida>
    private SparseArray<Pair<Long,ArrayList<NewsItem>>> redactorPagesCache; // caché de páginas de redactor

    /**
     * Written only by REDACTOR responses; reset to 0 when the redactor changes or on reset.
     */
    private int totalHits;
    /**
     * 0 means no category, which selects the LAST URL form in loadCategory.
     */
    private int currentCategory;
    private int currentRedactor;


    // Constructor
    private NewsRepository(Context context) {
        requestQueue = RequestManager.getInstance(context);

        AppSettings appSettings = AppSettings.getInstance(context);
        language = appSettings.getIdiomaId();

        PaisesControlador pc = PaisesControlador.getInstance(context);
        country = pc.getSelectedCountry();
        articlesCache = new SparseArray<>();
        categoryPagesCache = new SparseArray<>();
        redactorArticlesCache = new SparseArray<>();
        redactorPagesCache = new SparseArray<>();
        currentCategory = 0;
        currentRedactor = 0;
        totalHits = 0;
    }


    // Obtener instancia del singleton
    public static NewsRepository getInstance(Context context) {
        if (instance == null) {
            instance = new NewsRepository(context);
        }
        return instance;
    }


    // Obtener total de resultados
    public int getTotalHits() {
        // Reflects the last redactor page response only, not category or today loads.
        return totalHits;
    }


    // Cargar noticia por ID para país actual
    public void loadArticle(int id, NewsListener listener) {
        loadArticleForCountry(id, listener, country.getLocalityId());
    }


    // Cargar artículos de redactor por pagina
    public void loadRedactorArticles(int redactorId, int page, NewsListener listener) {
        // Page numbers key the redactor caches without the redactor id, so switching redactor must
        // discard them or page 1 of the previous redactor would be served.
        if(currentRedactor != redactorId) {
            totalHits = 0;
            currentRedactor = redactorId;
            redactorArticlesCache = new SparseArray<>();
            redactorPagesCache = new SparseArray<>();
        }

        // For country 3, redactor 12 and page 2 this appends "last/3/r12/p2/", with no language
        // segment.
        String url = baseUrl + "last/" + country.getLocalityId() + "/r" + redactorId + "/p" + page + "/";
        fetchOrDeliver(NewsRequestType.REDACTOR, url, page, listener);
    }


    // Cargar noticia por ID para país
    public void loadArticleForCountry(int id, NewsListener listener, int countryId) {
        // comprobar que la noticia en la cachè es la mísma que se ha solicitado
        if(idCache != null && idCache.second != null && !idCache.second.isEmpty() && idCache.second.get(0).getId() != id) {
            // idCache holds a single article, so it is dropped when it holds another id and
            // fetchOrDeliver would otherwise serve the wrong article.
            idCache = null;
        }

        // cargar noticia
        String url = baseUrl + "id/" + countryId + "/" + language + "/" + id + ".json";
        fetchOrDeliver(NewsRequestType.ID, url, 0, listener);
    }


    /**
     * Cache hits are delivered synchronously before this returns; misses go out through the queue.
     * Freshness means expiry >= now, so an entry stored with expiry 0 (no or unreadable Expires
     * header) is always treated as stale and refetched.
     */
    private void fetchOrDeliver(NewsRequestType type, String url, int page, NewsListener listener) {
        switch (type) {
            case TODAY:
                // todayCache is only ever set with a non-null list, so second can be handed
                // straight over.
                if ( todayCache != null && todayCache.first >= System.currentTimeMillis() ) {
                    listener.deliver(type,todayCache.second,false);
                } else {
                    NewsJsonRequest request = this.createRequest(type,url,page,listener);
                    requestQueue.addRequest(request, RequestTag.NEWS);
                }
                break;

            case NOTICE:
                if ( noticeCache != null && noticeCache.first >= System.currentTimeMillis() ) {
                    listener.deliver(type,noticeCache.second,false);
                } else {
                    NewsJsonRequest request = this.createRequest(type,url,page,listener);
                    requestQueue.addRequest(request, RequestTag.NEWS);
                }
                break;

            case ID:
            case URLCODE:
                // An empty cached list is not delivered; the article is fetched again.
                if (idCache != null && idCache.first >= System.currentTimeMillis() && !idCache.second.isEmpty()) {
                    // deliver from idCache
                    listener.deliver(type,idCache.second, false);
                } else {
                    NewsJsonRequest request = this.createRequest(type,url,page,listener);
                    requestQueue.addRequest(request, RequestTag.NEWS);
                }
                break;

            case CATEGORY:
            case LAST:
                // Pages start at 1; zero or negative pages get an immediate error without any
                // request.
                if (page > 0) {
                    // indexOfKey is negative when no entry exists for this page.
                    if (categoryPagesCache.indexOfKey(page) < 0) {
                        // No hay caché para esta página, lanzar petición
                        NewsJsonRequest request = this.createRequest(type, url, page, listener);
                        requestQueue.addRequest(request, RequestTag.NEWS);
                    } else {
                        // hay caché para esta página
                        Pair<Long, ArrayList<NewsItem>> pair = categoryPagesCache.get(page);
                        // A stored page is reused only if it is non-empty and its expiry has not
                        // passed.
                        if ( (pair.second != null) && !pair.second.isEmpty() && pair.first >= System.currentTimeMillis() ) {
                            // Entregar en cachè
                            listener.deliver(type, pair.second, false);
                        } else {
                            NewsJsonRequest request = this.createRequest(type, url, page, listener);
                            requestQueue.addRequest(request, RequestTag.NEWS);
                        }
                    }
                } else {
                    // página incorrecta
                    listener.deliver(type, null, true);
                }
                break;

            case REDACTOR:
                if (page > 0) {
                    // Same page rules as CATEGORY and LAST, but against the redactor page cache.
                    if (redactorPagesCache.indexOfKey(page) < 0) {
                        // No hay caché para esta página, lanzar petición
                        NewsJsonRequest request = this.createRequest(type, url, page, listener);
                        requestQueue.addRequest(request, RequestTag.NEWS);
                    } else {
                        // hay caché para esta página
                        Pair<Long, ArrayList<NewsItem>> pair = redactorPagesCache.get(page);
                        if ( (pair.second != null) && !pair.second.isEmpty() && pair.first >= System.currentTimeMillis() ) {
                            // Entregar en cachè
                            listener.deliver(type, pair.second, false);
                        } else {
                            NewsJsonRequest request = this.createRequest(type, url, page, listener);
                            requestQueue.addRequest(request, RequestTag.NEWS);
                        }
                    }
                } else {
                    // página incorrecta
                    listener.deliver(type, null, true);
                }
                break;

            // Any type without its own case is always fetched and never served from cache.
            default:
                NewsJsonRequest request = this.createRequest(type,url,page,listener);
                requestQueue.addRequest(request, RequestTag.NEWS);
                break;
        }
    }


    /**
     * The type and page travel with the response listener so the result can be stored under the
     * right cache and key; both listeners also get this repository.
     */
    private NewsJsonRequest createRequest(NewsRequestType type, String url, int page, NewsListener listener) {
        return new NewsJsonRequest(
                url,
                new NewsResponseListener(this, type, page, listener),
                new NewsErrorListener(this, listener, type)
        );
    }


    // Cargar noticia por urlcode para país
    public void loadArticleByKey(String urlcode, int countryId, NewsListener listener) {
        // Clearing idCache first means a load by urlcode always goes to the network.
        idCache = null;
        String url = baseUrl + "key/" + countryId + "/" + urlcode + ".json";
        fetchOrDeliver(NewsRequestType.URLCODE, url, 0, listener);
    }


    // Carga noticias por categoría
    public void loadCategory(int category, int page, NewsListener listener) {
        // Page caches are keyed only by page, so a new category must drop them to keep pages of
        // different categories apart.
        if (currentCategory != category) {
            currentCategory = category;
            articlesCache = new SparseArray<>();
            categoryPagesCache = new SparseArray<>();
        }

        // Anadimos consulta con o sin categoría
        if (currentCategory == 0) {
            // no existe categoría
            String url = baseUrl + "last/" + country.getLocalityId() + "/" + language + "/p" + page + "/";
            fetchOrDeliver(NewsRequestType.LAST, url, page, listener);
        } else {
            // existe categoría
            String url = baseUrl + "last/"+ country.getLocalityId() + "/" + language + "/c" + category + "/p" + page + "/";
            fetchOrDeliver(NewsRequestType.CATEGORY, url, page, listener);
        }
    }


    // Cargar noticias de hoy
    public void loadToday(NewsListener listener) {
        String url = this.baseUrl + "today/" + country.getLocalityId() + "/" + this.language + "/";
        this.fetchOrDeliver(NewsRequestType.TODAY, url, 0, listener);
    }


    // Cargar redactores
    public void loadRedactors(RedactorsListener listener) {
        // Bypasses fetchOrDeliver, so redactor lists are never cached here and are fetched on
        // every call.
        String url = "https://services.forecast.example/app/search/news/v2/redactors/" + country.getLocalityId() + "/";
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new RedactorsResponseListener(this, listener),
                new RedactorsErrorListener(this, listener)
        );
        requestQueue.addRequest(request, RequestTag.REDACTORS);
    }


    // Procesar respuesta de noticias
    void handleResponse(NewsRequestType type, Pair<Map<String,String>,JSONObject> data, int page, NewsListener listener) {
        // Headers come from NewsJsonRequest so the Expires header can set each cache expiry.
        Map<String,String> headers = data.first;
        JSONObject output = data.second;

        try {
            // A missing ok, hits or total field throws JSONException and ends in the error
            // delivery below.
            boolean ok = output.getBoolean("ok");
            if (ok) {
                JSONArray hits = output.getJSONArray("hits");
                int total = output.getInt("total");
                ArrayList<NewsItem> articlesArray;
                if ( total>0 && hits!=null && hits.length()>0) {
                    // Obtener expiración si existe
                    long expireDate = 0;
                    if (headers != null) {
                        String dateStr = headers.get("Expires");
                        if (dateStr != null) {
                            // Expires is parsed as an RFC 1123 HTTP date and kept as epoch
                            // milliseconds. Any other value, such as "0", counts as expired.
                            try {
                                ZonedDateTime zdt = ZonedDateTime.parse(dateStr, DateTimeFormatter.RFC_1123_DATE_TIME);
                                expireDate = zdt.toInstant().toEpochMilli();
                            } catch (DateTimeParseException e) {
                                expireDate = 0;
                            }
                        }
                    }

                    // Procesar hits según la consulta
                    switch (type) {
                        case ID:
                        case URLCODE:
                            // true makes parseArticles build full articles with body, gallery,
                            // tags, related items and resources.
                            articlesArray = parseArticles(hits,true);
                            if (articlesArray != null) {
                                idCache = new Pair<>(expireDate, articlesArray);
                            }
                            listener.deliver(type, articlesArray, false);
                            break;

                        default:
                            articlesArray = parseArticles(hits, false);
                            if (articlesArray != null) {
                                Pair<Long,ArrayList<NewsItem>> pair = new Pair<>(expireDate, articlesArray);
                                // CATEGORY, LAST and any other unlisted type all land in
                                // categoryPagesCache under the request page.
                                categoryPagesCache.put(page, pair);
                            }
                            listener.deliver(type, articlesArray, (articlesArray==null));
                            break;

                        case REDACTOR:
                            // Only redactor responses update totalHits, taking the server total
                            // rather than the page size.
                            totalHits = total;
                            articlesArray = parseArticles(hits, false);
                            if (articlesArray != null) {
                                Pair<Long,ArrayList<NewsItem>> pair = new Pair<>(expireDate, articlesArray);
                                redactorPagesCache.put(page, pair);
                            }
                            listener.deliver(type, articlesArray, (articlesArray==null));
                            break;

                        case NOTICE:
                            articlesArray = parseArticles(hits, false);
                            if (articlesArray != null) {
                                noticeCache = new Pair<>(expireDate, articlesArray);
                            }
                            listener.deliver(type, articlesArray, false);
                            break;

                        case TODAY:
                            // noticias de hoy
                            articlesArray = parseArticles(hits, false);
                            if (articlesArray != null) {
                                todayCache = new Pair<>(expireDate, articlesArray);
                            }
                            listener.deliver(type, articlesArray, false);
                            break;
                    }
                } else {
                    // no hay resultados
                    listener.deliver(type, null, false);
                }
            } else {
                // query error
                listener.deliver(type,null,true);
            }
        } catch (JSONException e) {
            // Any missing or mistyped field, including one inside any article, rejects the whole
            // response and caches nothing.
            listener.deliver(type,null,true);
        }
    }


    // Parsear noticias
    private ArrayList<NewsItem> parseArticles(JSONArray inputArticles, boolean requestContent) throws JSONException {
        ArrayList<NewsItem> newsArray = new ArrayList<>();

        for (int i = 0; i < inputArticles.length(); i++) {
            JSONObject nArticle = inputArticles.getJSONObject(i);
            NewsItem newsItem;

            // campos comunes para todas las noticias
            int id = nArticle.getInt("id");
            int category = nArticle.getInt("categoria");
            int type = nArticle.getInt("tipo");
            JSONObject article = nArticle.getJSONObject("articulo");

            String lang = article.getString("idioma");
            boolean highlight = article.getBoolean("destacado");
            String urlcode = article.getString("url");
            String image = article.getString("foto");
            String title = article.getString("titulo");
            // A missing summary becomes an empty string rather than failing the article.
            String content = (article.has("entradilla")) ? article.getString("entradilla") : "";
            long publicado = article.getLong("publicado");
            long expiracion = article.getLong("expiracion");

            RedactorRObject redactor;
            JSONObject json = article.optJSONObject("redactor");
            if (json != null) {
                redactor = parseRedactor(json);
            } else {
                // Articles without a redactor object get a placeholder with id 0 and name "ND".
                redactor = new RedactorRObject(0, "ND", "", "", 0, "", "", "", "", "");
            }

            if (requestContent) {
                // crear artículo completo
                JSONArray aImages = article.getJSONArray("fotos");
                ArrayList<String> gallery = new ArrayList<>();
                for (int j = 0; j < aImages.length(); j++) {
                    gallery.add(aImages.getString(j));
                }
                JSONArray aTags = article.getJSONArray("tags");
                ArrayList<String> tags = new ArrayList<>();
                for (int j = 0; j < aTags.length(); j++) {
                    tags.add(aTags.getString(j));
                }

                String body = (article.has("contenido")) ? article.getString("contenido") : "";
                // Without a modification time, the publication time is used.
                long modificado = (article.has("modificado")) ? article.getLong("modificado") : publicado;

                // preparar artículos relacionados con 1 caso de fallo
                ArrayList<NewsItem> relatedArray = new ArrayList<>();
                JSONArray relatedArticles = article.getJSONArray("relacionados");
                if (relatedArticles != null && relatedArticles.length() > 0) {
                    // Related items are parsed as thumbnails, which also adds them to
                    // articlesCache.
                    ArrayList<NewsItem> rArticles = parseArticles(relatedArticles, false);
                    // Tracks ids already chosen so filler articles are not repeated.
                    SparseArray<NewsItem> relatedCache = new SparseArray<>();
                    for (int j = 0; j < rArticles.size(); j++) {
                        // At most four related articles are kept from the API list.
                        if (j >= 4) {
                            break;
                        }
                        newsItem = rArticles.get(j);
                        relatedArray.add(newsItem);
                        relatedCache.put(newsItem.getId(), newsItem);
                    }

                    // Caso de fallo 1. Si la lista de relacionados entregada por la API aún no llega al tamaño recomendado, completar con artículos de la primera página en caché
                    if (relatedArray.size() < 4) {
                        // Runs only when the API returned some related items; for example, with 2
                        // related, up to 2 more come from cached page 1, skipping this article and
                        // ids already present. The page 1 entry is used whatever its expiry.
                        Pair<Long, ArrayList<NewsItem>> pair = categoryPagesCache.get(1); // obtener caché de la primera página
                        if (pair != null) {
                            ArrayList<NewsItem> generalArray = pair.second;
                            for (int j = 0; relatedArray.size() < 4 && j < generalArray.size(); j++) {
                                newsItem = generalArray.get(j);
                                if ((newsItem.getId() != id) && (relatedCache.get(newsItem.getId()) == null)) {
                                    relatedArray.add(newsItem);
                                    relatedCache.put(newsItem.getId(), newsItem);
                                }
                            }
                        }
                    }
                }

                // obtener recursos
                JSONArray resources = nArticle.getJSONArray("resources");
                ArrayList<String> arrayResources = new ArrayList<>();
                for (int j = 0; j < resources.length(); j++) {
                    arrayResources.add(resources.getString(j));
                }

                newsItem = new NewsArticle(
                        id, category, type, lang, highlight, urlcode, image, title,
                        content, publicado, expiracion, body, redactor, gallery, tags,
                        modificado, relatedArray, arrayResources
                );
            } else {
                // crear miniatura
                newsItem = new NewsItem(
                        id, category, type, lang, highlight, urlcode, image, title,
                        content, publicado, expiracion, redactor
                );

                // incluir miniatura en la caché
                if (articlesCache.indexOfKey(id) < 0) {
                    articlesCache.put(id, newsItem);
                }
            }

            // añadir el artículo
            newsArray.add(newsItem);
        }

        return newsArray;
    }


    // parse redactor
    RedactorRObject parseRedactor(JSONObject json) {
        int id = json.optInt("id", 0);
        int pais = json.optInt("pais");
        Integer pais2 = (pais==0) ? null : pais;
        String avatar = json.optString("avatar");
        String nombre = json.optString("nombre", "");
        String url = json.optString("url");
        String descripcion = json.optString("descripcion", null);

        String facebook = null;
        String twitter = null;
        String instagram = null;
        String google = null;
        JSONObject social = json.optJSONObject("social");
        if ( social != null ) {
            facebook = social.optString("facebook", null);
            twitter = social.optString("twitter", null);
            instagram = social.optString("instagram",null);
            google = social.optString("google",null);
        }

        return new RedactorRObject(id, nombre, avatar, url, pais2, descripcion, facebook, twitter, instagram, google);
    }


    // Reiniciar repositorio
    public void reset(Context context) {
        articlesCache = new SparseArray<>();
        categoryPagesCache = new SparseArray<>();
        redactorArticlesCache = new SparseArray<>();
        redactorPagesCache = new SparseArray<>();
        currentCategory = 0;
        currentRedactor = 0;
        totalHits = 0;
        idCache = null;
        noticeCache = null;
        todayCache = null;
        AppSettings appSettings = AppSettings.getInstance(context);
        language = appSettings.getIdiomaId();
        PaisesControlador pc = PaisesControlador.getInstance(context);
        country = pc.getSelectedCountry();
    }




    // Request de artículo
    class NewsJsonRequest extends Request<Pair<Map<String,String>,JSONObject>> {
        private Response.Listener<Pair<Map<String,String>,JSONObject>> listener;

        NewsJsonRequest(String url, Response.Listener<Pair<Map<String,String>,JSONObject>> listener, Response.ErrorListener errorListener) {
            super(Request.Method.GET, url, errorListener);
            this.listener = listener;
        }

        @Override
        protected Response<Pair<Map<String,String>,JSONObject>> parseNetworkResponse(NetworkResponse response) {
            try {
                // Obtener cadena json
                String jsonString = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8")
                );

                // Obtenemos el objeto json padre
                JSONObject output = new JSONObject(jsonString);

                return Response.success(
                        new Pair<>(response.headers,output),
                        HttpHeaderParser.parseCacheHeaders(response)
                );
            } catch (UnsupportedEncodingException e) {
                // Decoding or JSON failures become ParseError and go to the error listener instead
                // of handleResponse.
                return Response.error(new ParseError(e));
            } catch (JSONException j) {
                return Response.error(new ParseError(j));
            }
        }

        @Override
        protected void deliverResponse(Pair<Map<String,String>,JSONObject> response) {
            listener.onResponse(response);
        }
    }
}
