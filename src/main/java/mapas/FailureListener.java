package mapas;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Any cep request error becomes onMapReady(false), and the error detail is dropped.
 */
class FailureListener implements Response.ErrorListener {
    final MapasManager owner;
    final MapCallback callback;

    FailureListener(MapasManager owner, MapCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onMapReady(false);
    }
}
