package app.radar;

import com.android.volley.Response;

import mapas.MapCallback;

import org.json.JSONObject;

/**
 * Clase encargada de recibir una respuesta de la lista de tiempos
 */
class TimestampResponseListener implements Response.Listener<JSONObject> {

    final RadarManager manager;
    final MapCallback callback;


    TimestampResponseListener(RadarManager manager, MapCallback callback){
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Interpreta la respuesta entregando un JSONObject.
     * @param response Respuesta de la lista de time stamps.
     */
    @Override
    public void onResponse(JSONObject response) {
        // The callback gets true only when a "data" array exists and every required scale and
        // opacity field parses.
        boolean available = manager.parseTimestamps(response);
        callback.onMapReady(available);
    }
}
