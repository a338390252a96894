/*
 * Loads the map tile catalogue from two JSON endpoints, cep and wam, parses it into one shared
 * MapCache and reports completion through MapCallback.onMapReady. loadTiles fetches only cep and
 * parses frames without scales. loadTilesAndScales fetches cep, then its success listener calls
 * fetchWamTiles, whose listener parses both responses together. Each entry point first checks a
 * freshness guard: if the scales map is not empty and the last update is within cacheDuration, it
 * answers true without sending a request. Both parsers clear the cache before they fill it.
 */
package mapas;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import config.AppSettings;
import config.UnitFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requests.RequestManager;
import requests.RequestTag;

public class MapasManager {
    private static MapasManager instance;
    private RequestManager requestQueue;
    private final String cepUrl = "https://api.weather.example/app/tiles/lista/v3/cep010.json";
    private final String wamUrl = "https://api.weather.example/app/tiles/lista/v3/wam012.json";
    // five hours in milliseconds
    private final int cacheDuration = 300000 * 60;
    private MapCache mapCache;
    private AppSettings settings;
    private UnitFormatter formatter;

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static MapasManager getInstance(final Context context) {
        if (MapasManager.instance == null) {
            MapasManager.instance = new MapasManager(context);
        }
        return MapasManager.instance;
    }

    private MapasManager(final Context context) {
        this.requestQueue = RequestManager.getInstance(context);
        this.settings = AppSettings.getInstance(context);
        this.mapCache = new MapCache();
        this.formatter = UnitFormatter.getInstance(context);
    }

    public void loadTiles(final MapCallback callback) {
        // Both conditions are needed. An empty scale map forces a fetch even within five hours,
        // and it is always empty after parseTiles, which clears scales and never fills them.
        // Example: with the last update at t and now at t+4h, the elapsed 14,400,000 ms is at most
        // 18,000,000, so no request is sent.
        if (!this.mapCache.getScales().isEmpty() && System.currentTimeMillis() - this.settings.getUpdateMapTime() <= this.cacheDuration) {
            callback.onMapReady(true);
        }
        else {
            final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, this.cepUrl, null, new ParseSuccessListener(this, callback), new FailureListener(this, callback));
            // Turning off Volley's cache keeps it from serving a stored HTTP response, so
            // freshness is decided only by the guard above.
            request.setShouldCache(false);
            this.requestQueue.add(request, RequestTag.MAPAS);
        }
    }

    public void loadTilesAndScales(final MapCallback callback) {
        if (!this.mapCache.getScales().isEmpty() && System.currentTimeMillis() - this.settings.getUpdateMapTime() <= this.cacheDuration) {
            callback.onMapReady(true);
        }
        else {
            // This success listener does not parse; it hands the cep JSON to fetchWamTiles, so the
            // result arrives only after both requests finish.
            final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, this.cepUrl, null, new ParseCallbackListener(this, callback), new FallbackErrorListener(this, callback));
            request.setShouldCache(false);
            this.requestQueue.add(request, RequestTag.MAPAS);
        }
    }

    void fetchWamTiles(final JSONObject cepJson, final MapCallback callback) {
        // Repeats the guard. It passes here when something refreshed the cache while the cep
        // request was in flight, and in that case the new cep response is dropped.
        if (!mapCache.getScales().isEmpty() && System.currentTimeMillis() - settings.getUpdateMapTime() <= (long) cacheDuration) {
            callback.onMapReady(true);
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, wamUrl, null, new ComparisonSuccessListener(this, cepJson, callback), new ComparisonErrorListener(this, callback));
        request.setShouldCache(false);
        requestQueue.add(request, RequestTag.MAPAS);
    }

    /**
     * Rebuilds type data from a cep response alone: frames per type, with legends left null, no
     * scales and no update-time stamp. A missing "zoom" or a malformed image entry throws
     * JSONException and returns false after the cache has already been cleared.
     */
    boolean parseTiles(JSONObject response) {
        try {
            mapCache.getScales().clear();
            mapCache.getTypeData().clear();
            mapCache.setZoom(response.getInt("zoom"));
            JSONObject tipos = response.optJSONObject("tipos");
            // An absent or empty "tipos" object skips the loop and returns false, leaving the
            // cache cleared with only the zoom set.
            if (tipos != null && tipos.names() != null) {
                JSONArray names = tipos.names();
                for (int i = 0; i < names.length(); ++i) {
                    String typeName = names.getString(i);
                    JSONObject typeJson = tipos.getJSONObject(typeName);
                    MapCache.TypeData typeData = new MapCache.TypeData();
                    typeData.images = new ArrayList<MapImage>();
                    JSONArray imagesJson = typeJson.getJSONArray("imagenes");
                    for (int j = 0; j < imagesJson.length(); ++j) {
                        JSONObject imageJson = imagesJson.getJSONObject(j);
                        long utime = imageJson.getLong("utime");
                        String imageName = imageJson.getString("imagen");
                        MapImage image = new MapImage(utime, imageName);
                        typeData.images.add(image);
                    }
                    // Images are parsed before this check, so a type name TipoMapa does not know
                    // can still fail the whole parse, and is then dropped. Entries are keyed by
                    // the numeric value, e.g. "viento" goes under 1.
                    if (TipoMapa.isValidType(typeName)) {
                        this.mapCache.getTypeData().put(TipoMapa.fromType(typeName).getValue(), typeData);
                    }
                }
                return true;
            }
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Fills frames and legends from cep, then from wam, then builds a scale list for each legend
     * name seen in either. Wam entries are put after cep ones, so a type present in both ends up
     * with the wam data. On success it stamps the update time that the freshness guard reads; a
     * missing required key returns false with the cache partly rebuilt.
     */
    boolean parseTilesAndScales(final JSONObject wamJson, final JSONObject cepJson) {
        // Distinct legend names from both responses, in first-seen order; each one becomes a
        // candidate scale key.
        final ArrayList<String> keys = new ArrayList<String>();
        try {
            this.mapCache.getScales().clear();
            this.mapCache.getTypeData().clear();
            this.mapCache.setZoom(cepJson.getInt("zoom"));
            final JSONObject tipos = cepJson.optJSONObject("tipos");
            if (tipos != null && tipos.names() != null) {
                final JSONArray names = tipos.names();
                for (int i = 0; i < names.length(); ++i) {
                    final String typeName = names.getString(i);
                    final JSONObject typeJson = tipos.getJSONObject(typeName);
                    final MapCache.TypeData typeData = new MapCache.TypeData();
                    final JSONArray legendsJson = typeJson.getJSONArray("leyendas");
                    typeData.legends = new String[legendsJson.length()];
                    for (int j = 0; j < legendsJson.length(); ++j) {
                        final String legend = legendsJson.getString(j);
                        if (!keys.contains(legend)) {
                            keys.add(legend);
                        }
                        typeData.legends[j] = legend;
                    }
                    typeData.images = new ArrayList<MapImage>();
                    final JSONArray imagesJson = typeJson.getJSONArray("imagenes");
                    for (int k = 0; k < imagesJson.length(); ++k) {
                        final JSONObject imageJson = imagesJson.getJSONObject(k);
                        final long utime = imageJson.getLong("utime");
                        final String imageName = imageJson.getString("imagen");
                        final MapImage image = new MapImage(utime, imageName);
                        typeData.images.add(image);
                    }
                    if (TipoMapa.isValidType(typeName)) {
                        this.mapCache.getTypeData().put(TipoMapa.fromType(typeName).getValue(), typeData);
                    }
                }
                // A missing or empty wam "tipos" only skips the wam types; unlike cep, it does not
                // fail the parse.
                final JSONObject wamTipos = wamJson.optJSONObject("tipos");
                if (wamTipos != null && wamTipos.names() != null) {
                    final JSONArray wamNames = wamTipos.names();
                    for (int l = 0; l < wamNames.length(); ++l) {
                        final String wamTypeName = wamNames.getString(l);
                        final JSONObject wamTypeJson = wamTipos.getJSONObject(wamTypeName);
                        final MapCache.TypeData wamTypeData = new MapCache.TypeData();
                        final JSONArray wamLegendsJson = wamTypeJson.getJSONArray("leyendas");
                        wamTypeData.legends = new String[wamLegendsJson.length()];
                        for (int n = 0; n < wamLegendsJson.length(); ++n) {
                            final String legend = wamLegendsJson.getString(n);
                            if (!keys.contains(legend)) {
                                keys.add(legend);
                            }
                            wamTypeData.legends[n] = legend;
                        }
                        wamTypeData.images = new ArrayList<MapImage>();
                        final JSONArray wamImagesJson = wamTypeJson.getJSONArray("imagenes");
                        for (int m = 0; m < wamImagesJson.length(); ++m) {
                            final JSONObject imageJson = wamImagesJson.getJSONObject(m);
                            final long utime = imageJson.getLong("utime");
                            final String imageName = imageJson.getString("imagen");
                            final MapImage image = new MapImage(utime, imageName);
                            wamTypeData.images.add(image);
                        }
                        final String typeKey = wamNames.getString(l);
                        if (TipoMapa.isValidType(typeKey)) {
                            this.mapCache.getTypeData().put(TipoMapa.fromType(typeKey).getValue(), wamTypeData);
                        }
                    }
                }
                // Both "escalas" objects are required even when a response added no legends; a
                // missing one throws and returns false.
                final JSONObject cepScales = cepJson.getJSONObject("escalas");
                final JSONObject wamScales = wamJson.getJSONObject("escalas");
                for (final String s : keys) {
                    final MapCache.ScaleList scaleList = new MapCache.ScaleList();
                    JSONObject scaleJson = null;
                    // Cep wins when both responses define a scale with the same name; a legend
                    // with no scale in either response is skipped.
                    if (cepScales.has(s)) {
                        scaleJson = cepScales.getJSONObject(s);
                    }
                    else if (wamScales.has(s)) {
                        scaleJson = wamScales.getJSONObject(s);
                    }
                    if (scaleJson == null) {
                        continue;
                    }
                    // A scale list keeps this order: an optional min entry, then each "valores"
                    // entry, then an optional max entry. Min and max carry a color and importance
                    // but no value.
                    if (scaleJson.has("min")) {
                        final MapCache.ScaleEntry minEntry = new MapCache.ScaleEntry();
                        final JSONObject minJson = scaleJson.getJSONObject("min");
                        minEntry.color = minJson.getString("color");
                        minEntry.important = minJson.getBoolean("importante");
                        final ArrayList<MapCache.ScaleEntry> entries = scaleList.getEntries();
                        entries.add(minEntry);
                    }
                    final JSONArray valuesJson = scaleJson.getJSONArray("valores");
                    for (int length = valuesJson.length(), j = 0; j < length; ++j) {
                        final MapCache.ScaleEntry valueEntry = new MapCache.ScaleEntry();
                        final JSONObject valueJson = valuesJson.getJSONObject(j);
                        valueEntry.color = valueJson.getString("color");
                        valueEntry.important = valueJson.getBoolean("importante");
                        // Conversion is chosen by the scale name s, not by the map type name.
                        valueEntry.value = this.convertValue(valueJson.getDouble("valor"), s);
                        final ArrayList<MapCache.ScaleEntry> entries = scaleList.getEntries();
                        entries.add(valueEntry);
                    }
                    if (scaleJson.has("max")) {
                        final MapCache.ScaleEntry maxEntry = new MapCache.ScaleEntry();
                        final JSONObject maxJson = scaleJson.getJSONObject("max");
                        maxEntry.color = maxJson.getString("color");
                        maxEntry.important = maxJson.getBoolean("importante");
                        final ArrayList<MapCache.ScaleEntry> entries = scaleList.getEntries();
                        entries.add(maxEntry);
                    }
                    // The list is built before this check, so a scale name that hasScale rejects
                    // is still parsed, and can fail the parse, but is never stored.
                    if (!TipoMapa.hasScale(s)) {
                        continue;
                    }
                    this.mapCache.getScales().put(s, scaleList);
                }
                this.settings.setUpdateMapTime(System.currentTimeMillis());
                return true;
            }
            return false;
        }
        catch (JSONException ex) {
            return false;
        }
    }

    /**
     * Returns an Integer, a Double or whatever UnitFormatter returns, depending on the scale name
     * and unit settings, so readers of ScaleEntry.value must handle each.
     */
    private Object convertValue(final double value, final String s) {
        if (s.equals("lluvia") || s.equals("nieve")) {
            // Unit setting 1 (inches) goes through the inch conversion below. In millimetres,
            // values of 1 or more are truncated to int and smaller ones keep their fraction.
            if (this.settings.getUnidadPrecipitacion() == 1) {
                // Millimetres to inches. Values above 1.9 in round to whole numbers, values above
                // 0.1 to one decimal, the rest to two. Example: 25 mm gives 0.984 in, factor 10
                // and round(9.84)=10, so 1.0; 2 mm gives 0.0787, factor 100 and round(7.87)=8, so
                // 0.08.
                final double n = value * 0.0393700787;
                double factor;
                if (n > 0.1 && n <= 1.9) {
                    factor = 10.0;
                }
                else if (n > 1.9) {
                    factor = 1.0;
                }
                else {
                    factor = 100.0;
                }
                return Math.round(n * factor) / factor;
            }
            // Example: 2.7 gives Integer 2, while 0.5 stays Double 0.5.
            return value >= 1.0 ? (Object) (int) value : (Object) value;
        }
        if (s.equals("temperatura")) {
            return this.formatter.getTemperature(value);
        }
        if (s.equals("viento")) {
            return this.formatter.getWindSpeed(value);
        }
        // Lightning values go through the wind-speed formatter only when the speed unit setting is
        // 2; otherwise they fall through to the whole-number check at the end.
        if (s.equals("rayos") && this.settings.getUnidadVelocidad() == 2) {
            return this.formatter.getWindSpeed(value);
        }
        if (s.equals("altura")) {
            final double length = this.formatter.convertLength(value);
            // Uses the same threshold as millimetre precipitation: 2.6 gives Integer 2, while 0.4
            // keeps its fraction.
            if (length >= 1.0) {
                return (int)length;
            }
            return length;
        }
        else {
            // Other scales become an Integer only when the value is whole, e.g. 5.0 gives 5 and
            // 5.5 stays 5.5.
            if (com.google.common.math.DoubleMath.isMathematicalInteger(value)) {
                return (int)value;
            }
            return value;
        }
    }

    /**
     * Returns the shared cache itself, whose contents are replaced whenever a parse runs.
     */
    public MapCache getMapCache() {
        return this.mapCache;
    }
}
