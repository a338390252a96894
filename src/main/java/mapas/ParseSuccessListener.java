/*
 * Handles the cep response for loadTiles: it parses with parseTiles alone and reports the result,
 * so this path loads no wam data or scales.
 */
package mapas;

import com.android.volley.Response;

import org.json.JSONObject;

class ParseSuccessListener implements Response.Listener<JSONObject> {
    final MapasManager owner;
    final MapCallback callback;

    ParseSuccessListener(MapasManager owner, MapCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        boolean parsed = this.owner.parseTiles(response);
        this.callback.onMapReady(parsed);
    }
}
