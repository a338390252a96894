package welraRen;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed news request reaches its listener as an error with no items.
 */
class NewsErrorListener implements Response.ErrorListener {
    private final NewsRepository repository;
    private final NewsListener listener;
    private final NewsRequestType type;

    NewsErrorListener(NewsRepository repository, NewsListener listener, NewsRequestType type) {
        this.repository = repository;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.deliver(type, null, true);
    }
}
