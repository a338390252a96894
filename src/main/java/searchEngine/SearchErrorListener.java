package searchEngine;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed search request is reported to the listener as an error, with no results.
 */
class SearchErrorListener implements Response.ErrorListener {
    final LocationSearch search;
    final SearchType searchType;

    SearchErrorListener(LocationSearch search, SearchType searchType) {
        this.search = search;
        this.searchType = searchType;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        search.listener.onResult(searchType, null, null, true);
    }
}
