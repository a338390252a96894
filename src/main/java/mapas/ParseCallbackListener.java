/*
 * Passes a successful cep response to fetchWamTiles unparsed; onMapReady comes later, from the wam
 * listeners or the freshness guard.
 */
package mapas;

import com.android.volley.Response;

import org.json.JSONObject;

class ParseCallbackListener implements Response.Listener<JSONObject> {
    final MapasManager owner;
    final MapCallback callback;

    ParseCallbackListener(MapasManager owner, MapCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        this.owner.fetchWamTiles(response, this.callback);
    }
}
