package welraRen;

import android.util.Pair;

import com.android.volley.Response;

import org.json.JSONObject;

import java.util.Map;

/**
 * Hands a news response (headers and JSON body) back to the repository, which parses, caches and
 * delivers it to the listener that asked for it.
 */
class NewsResponseListener implements Response.Listener<Pair<Map<String,String>,JSONObject>> {
    private final NewsRepository repository;
    private final NewsRequestType type;
    private final int page;
    private final NewsListener listener;

    NewsResponseListener(NewsRepository repository, NewsRequestType type, int page, NewsListener listener) {
        this.repository = repository;
        this.type = type;
        this.page = page;
        this.listener = listener;
    }

    @Override
    public void onResponse(Pair<Map<String,String>,JSONObject> response) {
        repository.handleResponse(type, response, page, listener);
    }
}
