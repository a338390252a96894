/*
 * Fetches the radar timestamp list with Volley and parses it into one shared RadarData.
 * loadTimestamps queues an uncached GET. The response listener calls parseTimestamps and passes
 * its result to MapCallback.onMapReady, while the error listener passes false. Parsing fills the
 * timestamps, narrows them to the hour window chosen in settings, then reads the color scale, zoom
 * and opacity.
 */
package app.radar;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import config.AppSettings;

import java.util.ArrayList;

import mapas.MapCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requests.RequestManager;
import requests.RequestTag;

/**
 * Clase adaptadora para la obtencion y manejo de los datos del radar.
 */
public class RadarManager {

    /**
     * Built by the first getInstance call; later calls reuse it and ignore their context.
     */
    private static RadarManager instance;

    private AppSettings settings;
    private RequestManager requestController;

    private final String timestampUrl = "https://services.obvavia.com/app/radar/timestamp/list.json";

    private RadarData radarData;

    /**
     * Window lengths in hours, indexed by the radar hours setting, so index 2 gives a 12 hour
     * window.
     */
    private final int[] hours = new int[]{3, 6, 12, 18, 24};

    private RadarManager(Context context) {
        // Obtención de preferencias y controlador de solicitudes.
        settings = AppSettings.getInstance(context);
        requestController = RequestManager.getInstance(context);

        this.radarData = new RadarData();
    }


    public static RadarManager getInstance(Context context) {
        if (instance == null)
            instance = new RadarManager(context);
        return instance;
    }


    public void loadTimestamps(MapCallback callback) {

        // Inicializar una solicitud para la obtención de los time stamps.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, timestampUrl, null, new TimestampResponseListener(this, callback), new TimestampErrorListener(this, callback));
        request.setShouldCache(false); // No cachear solicitud.
        requestController.addRequest(request, RequestTag.RADARES);
    }

    /**
     * Returns false when "data" is missing or when a JSONException is thrown, for example because
     * "escalas", "radar", "valores" or "opacidad" is absent. The lists are cleared before parsing
     * starts. Missing zoom, locality zoom and opacity keys fall back to 10, 7 and 0.3.
     */
    boolean parseTimestamps(JSONObject response) {

        // Reiniciar las listas de time stamps.
        ArrayList<Integer> timestamps = radarData.getTimestamps();
        timestamps.clear();
        radarData.getVisibleTimestamps().clear();

        try {
            JSONArray data = response.optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    timestamps.add((int) data.get(i));
                }

                // Must run after the timestamps are filled, because the filter reads that list.
                filterByHours(hours[settings.getRadarHoras()]);

                JSONObject scale = response.getJSONObject("escalas").getJSONObject("radar");
                JSONArray valores = scale.getJSONArray("valores");
                ArrayList<String> colors = radarData.getColors();
                colors.clear();
                for (int i = 0; i < valores.length(); i++)
                    colors.add(valores.getJSONObject(i).getString("color"));
                // The optional top color is appended after the scale values.
                if (scale.has("max"))
                    colors.add(scale.getJSONObject("max").getString("color"));

                radarData.setZoom(response.optInt("zoom", 10));
                radarData.setLocalityZoom(response.optInt("zoom_localidad", 7));

                JSONObject opacity = response.getJSONObject("opacidad");
                radarData.setOpacity(opacity.optDouble("android", .3));

                return true;
            }
        } catch (JSONException ignored) {
        }
        return false;
    }

    public RadarData getRadarData() {
        return radarData;
    }
    
    /**
     * Copies into the visible list the timestamps that lie within the given number of hours of
     * now, either before or after it. Example: with 3 hours the limit is 10,800,000 ms, so a frame
     * 2 hours old is kept and one 4 hours old is dropped.
     */
    public void filterByHours(int hours) {

        long millis = hours * 60 * 60 * 1000;

        ArrayList<Integer> timestamps = radarData.getTimestamps();
        ArrayList<Integer> filteredTimestamps = radarData.getVisibleTimestamps();
        filteredTimestamps.clear();

        for (int i = 0; i < timestamps.size(); i++) {
            Integer t = timestamps.get(i);
            // Timestamps are in seconds. Multiplying by 1000L gives milliseconds as a long, which
            // avoids int overflow.
            long stamp = t * 1000L;
            if (Math.abs(System.currentTimeMillis() - stamp) < millis)
                filteredTimestamps.add(t);
        }
    }
}
