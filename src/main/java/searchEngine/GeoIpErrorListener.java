package searchEngine;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed GeoIP lookup is reported as a failed START search, the search it would have started.
 */
class GeoIpErrorListener implements Response.ErrorListener {
    final LocationSearch search;

    GeoIpErrorListener(LocationSearch search) {
        this.search = search;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        search.listener.onResult(SearchType.START, null, null, true);
    }
}
