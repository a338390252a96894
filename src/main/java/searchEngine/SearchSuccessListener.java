package searchEngine;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Hands a search reply to its LocationSearch, which parses it and reports to the listener.
 */
class SearchSuccessListener implements Response.Listener<JSONObject> {
    final LocationSearch search;
    final SearchType searchType;

    SearchSuccessListener(LocationSearch search, SearchType searchType) {
        this.search = search;
        this.searchType = searchType;
    }

    @Override
    public void onResponse(JSONObject response) {
        search.handleResponse(searchType, response);
    }
}
