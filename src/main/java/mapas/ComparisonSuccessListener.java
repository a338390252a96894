/*
 * Completes the two-request chain: when the wam response arrives, it passes that response and the
 * cep response kept from the first request to parseTilesAndScales, then reports the parse result
 * through onMapReady.
 */
package mapas;

import com.android.volley.Response;

import org.json.JSONObject;

class ComparisonSuccessListener implements Response.Listener<JSONObject> {
    final MapasManager owner;
    final JSONObject response;
    final MapCallback callback;

    ComparisonSuccessListener(MapasManager owner, JSONObject response, MapCallback callback) {
        this.owner = owner;
        this.response = response;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject wamResponse) {
        boolean parsed = this.owner.parseTilesAndScales(wamResponse, this.response);
        this.callback.onMapReady(parsed);
    }
}
