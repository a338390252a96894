/*
 * Volley error callback for a tile request: counts the failed request as done without storing a
 * bitmap, so rendering still starts when the last pending tile finishes.
 */
package mapas;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorResponseListener implements Response.ErrorListener {

    ErrorResponseListener(MapTileLoader owner) {
        this.owner = owner;
    }

    final MapTileLoader owner;

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        owner.pendingTiles -= 1;
        if (owner.pendingTiles == 0) {
            owner.renderTiles();
        }
    }
}
