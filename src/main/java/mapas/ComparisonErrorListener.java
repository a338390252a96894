/*
 * Turns any error on the wam request sent by fetchWamTiles into onMapReady(false), so the caller
 * learns of the failure but gets no error detail.
 */
package mapas;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ComparisonErrorListener implements Response.ErrorListener {
    final MapasManager owner;
    final MapCallback callback;

    ComparisonErrorListener(MapasManager owner, MapCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.callback.onMapReady(false);
    }
}
