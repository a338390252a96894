/*
 * Turns location lookups into GET requests on a search service and hands the parsed hits back
 * through SearchListener.onResult. Lookups can be by free text, coordinates, ids, codes or IP. The
 * constructor reads the selected country and language once, and most URL builders put both into
 * the path. Each builder then goes through sendRequest, which queues the request under the SEARCH
 * tag in the shared RequestManager. handleResponse turns a reply's JSON into SearchResult lists:
 * it merges regular and geoname hits, falls back to the "other" groups when both are empty, sorts
 * by search type, and reports results, an empty answer or a failure.
 */
package searchEngine;

import android.content.Context;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import localidad.MeteoID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requests.RequestManager;
import requests.RequestTag;

/**
 * Builds search URLs for the weather search service and reports parsed hits to the listener. All
 * requests share the SEARCH tag, so starting a search cancels the one still pending.
 */
public class LocationSearch {
    private final String searchBaseUrl = "https://services.weather-search.example/app/search/weather/v1/";
    private final String geoIpBaseUrl = "http://api.petabyet.com/geoip/";

    /**
     * Shared queue from RequestManager.getInstance; every request built here goes into it under
     * RequestTag.SEARCH, so one cancel call reaches them all.
     */
    private RequestManager requestQueue;
    private String language;
    /**
     * Receives every outcome, including the immediate empty ACTIVATE answer that activateLocation
     * gives for geo-only ids.
     */
    SearchListener listener;
    /**
     * Read once in the constructor, like language, so a country chosen later is not seen by this
     * instance; its locality id is a path segment in most URLs.
     */
    private Locality country;


    public LocationSearch(SearchListener li, Context app) {
        listener = li;
        requestQueue = RequestManager.getInstance(app);

        AppSettings settings = AppSettings.getInstance(app);
        PaisesControlador paisesControlador = PaisesControlador.getInstance(app);

        country = paisesControlador.getSelectedCountry();
        language = settings.getIdiomaId();
    }

    public void searchAllText() {
        // The URL stops after the language segment's trailing slash, with no text segment, unlike
        // searchByText.
        String url = searchBaseUrl + "txt/" + country.getLocalityId() + "/" + language + "/";

        sendRequest(SearchType.TXT, url);
    }

    public void searchByGeonameId(int geoname) {
        // Unlike the id search, the geoname path carries no country segment.
        String url = searchBaseUrl + "gid/" + language + "/" + geoname;

        sendRequest(SearchType.GID, url);
    }

    public void searchById(int id) {
        String url = searchBaseUrl + "id/" + country.getLocalityId() + "/" + language + "/" + id;

        sendRequest(SearchType.ID, url);
    }

    public void searchByText(String text, String regionOrGeonameId) {
        try {
            // The text is lower-cased before URL-encoding, so queries that differ only in case
            // build the same URL; URLEncoder turns a space into '+', e.g. "San Juan" becomes
            // "san+juan".
            String url = searchBaseUrl + "txt/" + country.getLocalityId() + "/" + language + "/" + URLEncoder.encode(text.toLowerCase(), "UTF-8");

            // The optional second term becomes one more path segment, lower-cased and encoded the
            // same way; null leaves the URL with the text alone.
            if (regionOrGeonameId != null) {
                url += "/" + URLEncoder.encode(regionOrGeonameId.toLowerCase(), "UTF-8");
            }

            sendRequest(SearchType.TXT, url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void searchByStart(double latitude, double longitude) {
        // Coordinates are sent shifted by 180 and scaled to whole millionths
        String url = searchBaseUrl + "start/" + country.getLocalityId() + "/" + language + "/"
                + (long) ((latitude + 180.0d) * 1000000.0d) + "/" + (long) ((longitude + 180.0d) * 1000000.0d);

        // For latitude 40.5 and longitude -3.25 the segments are 220500000 and 176750000; the long
        // cast drops anything finer than millionths.
        sendRequest(SearchType.START, url);
    }

    public void cancelSearch() {
        // Cancels every request tagged SEARCH, including the CHECK, GCHECK and ACTIVATE requests
        // that sendRequest leaves running.
        requestQueue.cancel(RequestTag.SEARCH);
    }

    public void searchByMeteoId(MeteoID meteoID) {
        // A geo-only id is looked up by its geoname number; any other id by the value from
        // getObvavia.
        if (meteoID.isGeoOnly()) {
            searchByGeonameId(meteoID.getGeoname());
        } else {
            searchById(meteoID.getObvavia());
        }
    }

    public void searchByGeoIp() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, geoIpBaseUrl, null,
                new GeoIpSuccessListener(this), new GeoIpErrorListener(this));

        // Same cancel-then-add order as sendRequest, so a pending search is dropped before the IP
        // lookup is queued; its reply goes to the GeoIp listener pair, not the Search ones.
        this.requestQueue.cancel(RequestTag.SEARCH);
        this.requestQueue.add(jsObjRequest, RequestTag.SEARCH);
    }

    public void checkGeonameId(int geoname) {
        String url = searchBaseUrl + "gcheck/" + geoname;

        // The gcheck path takes only the geoname number, and sendRequest does not cancel pending
        // searches for this type.
        sendRequest(SearchType.GCHECK, url);
    }

    public void searchByGps(double latitude, double longitude) {
        // Uses the same coordinate encoding as searchByStart but on the gps endpoint;
        // handleResponse sorts both reply types by distance.
        String url = searchBaseUrl + "gps/" + country.getLocalityId() + "/" + language + "/" + (long) ((latitude + 180.0d) * 1000000.0d) + "/" + (long) ((longitude + 180.0d) * 1000000.0d);

        sendRequest(SearchType.GPS, url);
    }

    public void searchByCode(String code, int size) {
        // The size value comes before the language, and no country segment is used.
        String url = searchBaseUrl + "code/" + size + "/" + language + "/" + code;

        sendRequest(SearchType.CODE, url);
    }

    public void activateLocation(MeteoID meteoID) {
        if (meteoID.isGeoOnly()) {
            // Geo-only ids send no request; the listener gets an ACTIVATE answer at once, with no
            // results and the failure flag false.
            listener.onResult(SearchType.ACTIVATE, null, null, false);
        } else {
            String url = searchBaseUrl + "activate/" + country.getLocalityId() + "/" + meteoID.getObvavia();

            sendRequest(SearchType.ACTIVATE, url);
        }
    }

    public void checkLocationId(int obvaviaId) {
        // Takes the same kind of id as activateLocation, but on the check endpoint.
        String url = searchBaseUrl + "check/" + country.getLocalityId() + "/" + obvaviaId;

        sendRequest(SearchType.CHECK, url);
    }

    private void sendRequest(SearchType searchType, String url) {
        // Each listener is given the search type, so the reply can later be parsed and sorted for
        // that type.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new SearchSuccessListener(this, searchType), new SearchErrorListener(this, searchType));

        // Cancelling first leaves at most one search queued, so only the latest search is left to
        // answer. CHECK, GCHECK and ACTIVATE only report a chosen location, so they cancel no
        // pending request (a CHECK is followed at once by its ACTIVATE).
        if (searchType != SearchType.CHECK && searchType != SearchType.GCHECK && searchType != SearchType.ACTIVATE) {
            this.requestQueue.cancel(RequestTag.SEARCH);
        }
        this.requestQueue.add(jsObjRequest, RequestTag.SEARCH);
    }

    /**
     * Every path ends in one onResult call. A search with hits gets the results. A search with no
     * hits gets null with the failure flag false. Null with the flag true is sent when "ok" is
     * false, or when a required key is missing or mistyped and JSONException is thrown.
     */
    void handleResponse(SearchType searchType, JSONObject json) {
        ArrayList<SearchResult> results = new ArrayList<>();
        ArrayList<SearchResult> searchResults;
        ArrayList<SearchResult> geonameSearchResults;
        ArrayList<SearchResult> searchResults2;

        // Set only in the fallback branch, from the "texto" of the first "other" group, and passed
        // on with those results; otherwise it stays null.
        String first_original = null;

        try {
            if (json.getBoolean("ok")) {
                searchResults = parseLocations(json.getJSONArray("hits"), false);
                // A missing geonames object fails the whole reply, even when regular hits are
                // present.
                geonameSearchResults = parseLocations(json.getJSONObject("geonames").getJSONArray("hits"), true);

                searchResults2 = new ArrayList<>();

                // The "other" groups are read only when both hit lists are empty, so in the other
                // case that key may be absent without error.
                if (searchResults.isEmpty() && geonameSearchResults.isEmpty()) {
                    JSONArray others = json.getJSONArray("other");

                    if (others.length() > 0) {
                        for (int i = 0; i < others.length(); i++) {
                            JSONObject object = others.getJSONObject(i);
                            JSONArray hits = object.getJSONArray("hits");

                            if (hits.length() > 0) {
                                searchResults2.addAll(parseLocations(hits, false));
                            }

                            // The first group's text is taken even when that group has no hits and
                            // later groups supply all the results.
                            if (i == 0) {
                                first_original = object.getString("texto");
                            }
                        }
                    }

                    results.addAll(searchResults2);
                } else {
                    results.addAll(searchResults);

                    // Drop a geoname result when it duplicates exactly one regular result
                    for (SearchResult result : searchResults) {
                        ArrayList<SearchResult> copyList = new ArrayList<>();

                        for (SearchResult result2 : geonameSearchResults) {
                            if (result.equals(result2)) {
                                copyList.add(result2);
                            }
                        }

                        // parseLocations already skips geoname hits equal to an earlier one, so
                        // the match count is normally zero or one; with two or more, all are kept.
                        // E.g. regulars [A] and geonames [A, B] give results [A, B].
                        if (copyList.size() == 1) {
                            geonameSearchResults.remove(copyList.get(0));
                        }
                    }

                    results.addAll(geonameSearchResults);
                }

                // Only TXT, GPS and START are re-sorted; other types keep the reply order, with
                // regular hits before geoname hits.
                switch (searchType) {
                    case TXT:
                        Collections.sort(results, SearchResult.byName());
                        break;
                    case GPS:
                    case START:
                        Collections.sort(results, SearchResult.byDistance());
                        break;
                }

                // An empty list is reported as null with the failure flag false, which keeps it
                // apart from a failed reply.
                if (results.isEmpty()) {
                    listener.onResult(searchType, null, null, false);
                } else {
                    listener.onResult(searchType, results, first_original, false);
                }
            } else {
                listener.onResult(searchType, null, null, true);
            }
        } catch (JSONException je) {
            listener.onResult(searchType, null, null, true);
        }
    }

    /**
     * Turns each JSON hit into a SearchResult. A missing required key throws and aborts the whole
     * list: lang, pais, nombre, jerarquia, bandera, or coordenadas with latitud and longitud, plus
     * gjerarquia for geonames.
     */
    private ArrayList<SearchResult> parseLocations(JSONArray locations, boolean isGeoname) throws JSONException {
        ArrayList<SearchResult> results = new ArrayList<>();

        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.getJSONObject(i);
            MeteoID meteoID;
            String language, name, longNameFirst, longNameSecond;
            double latitude, longitude;
            // These locals shadow the fields of the same names: country here is the hit's own pais
            // number, not the selected Locality.
            int country, warnings;
            ArrayList<String> nameKeys = new ArrayList<>();

            // The id fills the first MeteoID slot for regular hits and the second for geonames,
            // with 0 in the other slot.
            if (isGeoname) {
                meteoID = new MeteoID(0, location.getInt("id"));
            } else {
                meteoID = new MeteoID(location.getInt("id"), 0);
            }

            language = location.getString("lang");
            country = location.getInt("pais");
            name = location.getString("nombre");

            // Regular hits build only the first long name, from jerarquia; geonames also build the
            // second, from gjerarquia, so longNameSecond stays null for regular hits.
            nameKeys.add(0, "jerarquia");

            if (isGeoname) {
                nameKeys.add(1, "gjerarquia");
            }

            longNameFirst = "";
            longNameSecond = null;

            for (int j = 0; j < nameKeys.size(); j++) {
                String key = nameKeys.get(j);
                JSONArray hierarchyNames = location.getJSONArray(key);
                Pair<String, String> pair;

                // Two entries are left out of the count. The branches below skip leading entries
                // that repeat the place's own name: e.g. name "a" with ["A","B","C",x,y] gives
                // size 3 and pair ("B","C"), while ["A","A","C",x,y] gives ("C","").
                int hierarchySize = hierarchyNames.length() - 2;

                if (hierarchySize >= 3) {
                    if (name.equalsIgnoreCase(hierarchyNames.getString(0)) && name.equalsIgnoreCase(hierarchyNames.getString(1))) {
                        if (hierarchySize > 3) {
                            pair = new Pair<>(hierarchyNames.getString(2), hierarchyNames.getString(3));
                        } else {
                            pair = new Pair<>(hierarchyNames.getString(2), "");
                        }
                    } else if (name.equalsIgnoreCase(hierarchyNames.getString(0))) {
                        pair = new Pair<>(hierarchyNames.getString(1), hierarchyNames.getString(2));
                    } else {
                        pair = new Pair<>(hierarchyNames.getString(0), hierarchyNames.getString(1));
                    }
                } else if (hierarchySize == 2) {
                    // With exactly two counted entries, a leading repeat of the name is dropped
                    // unless the hit's pais is 58, in which case both entries are kept.
                    if (name.equalsIgnoreCase(hierarchyNames.getString(0)) && country != 58) {
                        pair = new Pair<>(hierarchyNames.getString(1), "");
                    } else {
                        pair = new Pair<>(hierarchyNames.getString(0), hierarchyNames.getString(1));
                    }
                } else {
                    // Arrays of three or fewer entries use only their first entry, or empty
                    // strings when the array is empty.
                    if (hierarchyNames.length() > 0) {
                        pair = new Pair<>(hierarchyNames.getString(0), "");
                    } else {
                        pair = new Pair<>("", "");
                    }
                }

                String joinedName;

                // The second part is appended only when it is non-empty and differs from the
                // first: ("B","C") gives "B, C", but ("B","B") gives "B".
                if (!pair.first.equals(pair.second) && !pair.second.isEmpty()) {
                    joinedName = pair.first + ", " + pair.second;
                } else {
                    joinedName = pair.first;
                }

                if (j == 0) {
                    longNameFirst = joinedName;
                } else {
                    longNameSecond = joinedName;
                }
            }

            String flag = location.getString("bandera");

            JSONObject coords = location.getJSONObject("coordenadas");
            latitude = coords.getDouble("latitud");
            longitude = coords.getDouble("longitud");

            // The optional fields fall back to defaults: 0 warnings, a null image URL, false, and
            // 0.0 for score and distance.
            warnings = location.optInt("alertas", 0);

            String urlImagen = location.optString("url", null);
            boolean smartLoc = location.optBoolean("index", false);
            double puntuacion = location.optDouble("puntuacion", 0.0);
            double distancia = location.optDouble("distancia", 0.0);

            SearchResult result = new SearchResult(meteoID, longNameFirst, longNameSecond, warnings,
                    language, name, country, flag, latitude, longitude, urlImagen, smartLoc, puntuacion, distancia);

            // Regular hits are all kept; a geoname hit equal to one already in this list is
            // skipped.
            if (!isGeoname || !results.contains(result)) {
                results.add(result);
            }
        }

        return results;
    }

}
