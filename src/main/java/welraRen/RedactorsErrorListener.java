package welraRen;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed redactors request reaches its listener as an error with no list.
 */
class RedactorsErrorListener implements Response.ErrorListener {
    private final NewsRepository repository;
    private final RedactorsListener listener;

    RedactorsErrorListener(NewsRepository repository, RedactorsListener listener) {
        this.repository = repository;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.deliver(null, true);
    }
}
