/*
 * Turns any error on the cep request sent by loadTilesAndScales into onMapReady(false), so the wam
 * request is never sent.
 */
package mapas;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FallbackErrorListener implements Response.ErrorListener {
    final MapasManager owner;
    final MapCallback callback;

    FallbackErrorListener(MapasManager owner, MapCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.callback.onMapReady(false);
    }
}
