/*
 * Volley error callback for the timestamp request: any failure is reported as onMapReady(false),
 * the same signal a failed parse produces.
 */
package app.radar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mapas.MapCallback;

/**
 * Clase encargada de recibir errores en la lista de tiempos
 */
class TimestampErrorListener implements Response.ErrorListener {

    final RadarManager manager;
    final MapCallback callback;

    TimestampErrorListener(RadarManager manager, MapCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onMapReady(false);
    }
}
