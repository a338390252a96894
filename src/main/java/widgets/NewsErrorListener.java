/*
 * Ends a failed news image download by calling the owner's done callback, so the wait finishes
 * with the cache left unchanged.
 */
package widgets;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class NewsErrorListener implements Response.ErrorListener {

    final NewsWidgetCallback owner;

    NewsErrorListener(NewsWidgetCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.callback.onDone();
    }
}
