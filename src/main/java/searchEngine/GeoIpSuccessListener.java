package searchEngine;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the coordinates of the GeoIP reply and starts the search of the places near them. A reply
 * without coordinates is reported as a failed START search.
 */
class GeoIpSuccessListener implements Response.Listener<JSONObject> {
    final LocationSearch search;

    GeoIpSuccessListener(LocationSearch search) {
        this.search = search;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            search.searchByStart(response.getDouble("latitude"), response.getDouble("longitude"));
        } catch (JSONException e) {
            search.listener.onResult(SearchType.START, null, null, true);
        }
    }
}
