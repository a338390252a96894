/*
 * Process-wide singleton that fetches forecasts over Volley and keeps the raw JSON for each
 * location in a file under the app's files directory. fetchForecast hands back the location's
 * in-memory forecast while it has days and has not expired; otherwise it queues a GET whose
 * success listener parses, stores and saves the response and whose error listener falls back to
 * the earlier forecast. loadFromCache and deleteCache use the same path that saveToCache writes,
 * all derived by getCachePath. Both listeners call back into parseForecast and saveToCache.
 */
package forecast;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.common.base.Charsets;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;

import config.AppSettings;

import java.io.File;
import java.io.IOException;

import localidad.MeteoID;
import localidad.SavedLocation;

import org.json.JSONException;
import org.json.JSONObject;

import requests.RequestManager;
import requests.RequestTag;

public class ForecastManager {
    /**
     * Created on the first getInstance call; later calls reuse it and ignore their context.
     */
    private static ForecastManager instance;
    private RequestManager requests;
    private File cacheDirectory;



    final private String baseUrl = "https://services.weather.example/app/forecast/v1/";
    final private String gridBaseUrl ="https://services.weather.example/app/gforecast/v1/";

    AppSettings settings;

    private ForecastManager(Context context) {
        settings = AppSettings.getInstance(context);
        requests = RequestManager.getInstance(context);
        // Cache files live in a forecast folder under the app's private files directory.
        cacheDirectory = new File(context.getFilesDir(), "forecast");
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
    }
    private String getCachePath(MeteoID location) {
        String fileName;
        // Non-geo-only ids name the file by getObvavia, for example 123.json; geo-only ids by
        // getGeoname, for example 456_gn.json, so the suffix keeps the two kinds apart.
        if (!location.isGeoOnly() ) {
            fileName = location.getObvavia() + ".json";
        } else {
            fileName = location.getGeoname() + "_gn.json";
        }

        return cacheDirectory + File.separator + fileName;
    }

    /**
     * Returns null when the file is missing or unreadable or its text is not valid forecast JSON.
     */
    public Forecast loadFromCache(MeteoID location) {
        Forecast forecast;
        try {
            File cacheFile;
            String data;
            String fileName = getCachePath(location);
            cacheFile = new File(fileName);
            data = Files.asCharSource(cacheFile, Charsets.UTF_8).read();
            JSONObject forecastJson = new JSONObject(data);
            forecast = parseForecast(forecastJson);
        } catch (IOException e) {
            forecast = null;
        } catch (JSONException e) {
            forecast = null;
        }

        return forecast;
    }

    public static ForecastManager getInstance(Context context) {
        if (instance==null) {
            // The context is used only here, to build the singleton.
            instance = new ForecastManager(context);
        }
        return instance;
    }

    final void saveToCache(MeteoID location, JSONObject forecast) {
        String fileName = getCachePath(location);

        File cacheFile;

        try {
            cacheFile = new File(fileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            // Writes the whole JSON text as UTF-8; with no write mode the file is replaced, not
            // appended. An IOException is swallowed, so callers cannot tell that a save failed.
            Files.asCharSink(cacheFile, Charsets.UTF_8, new FileWriteMode[0]).write(forecast.toString());
        } catch (IOException e) {

            return;
        }
    }

    public boolean deleteCache(MeteoID location) {
        String fileName = getCachePath(location);
        File cacheFile = new File(fileName);
        // False when the file did not exist or could not be removed.
        return cacheFile.delete();
    }

    public void fetchForecast(Context context, SavedLocation location, final ForecastListener listener) {
        // Uses the forecast held on the location, not the file cache.
        Forecast cachedForecast = location.getForecastData();

        String url;
        if (location.isGeoOnly()) {
            // A geo-only location with a positive mapeo uses the main endpoint with that number;
            // otherwise the grid endpoint keyed by geoname. Other locations use the main endpoint
            // keyed by obvavia.
            int mapeo = location.getMapeo();
            if (mapeo>0) {
                url = baseUrl + mapeo + ".json";
            } else {
                url = gridBaseUrl + location.getId().getGeoname() + ".json";
            }
        } else {
            url = baseUrl + location.getId().getObvavia() + ".json";
        }

        long now = System.currentTimeMillis();

        // Requests a new forecast if there is none, it has no days, or its expiration is before
        // now. Example: an expiration 1 ms before now triggers a request; one equal to now does
        // not.
        if (!(cachedForecast != null && !cachedForecast.getDays().isEmpty() && cachedForecast.getExpiration() >= now))   {
            JsonObjectRequest forecastRequest = new JsonObjectRequest(
                    Request.Method.GET, url, null,
                    new ForecastResponseListener(this,cachedForecast, location, context, listener),
                    new ForecastErrorListener(this, listener, cachedForecast));
            // Turns off Volley's response cache so each request reaches the server; the file
            // written by saveToCache is the only cache kept.
            forecastRequest.setShouldCache(false);
            requests.add(forecastRequest, RequestTag.FORECAST);
        } else {
            // Drops days already past before handing the cached forecast over, with fresh false.
            cachedForecast.removeExpiredDays();
            if (listener != null) {
                listener.onForecastReady(cachedForecast, false);
            }
        }



    }



    /**
     * Both Volley listeners parse through this; a malformed response throws JSONException to them.
     */
    Forecast parseForecast(JSONObject response) throws JSONException {
        return new Forecast(response);
    }

}
