/*
 * Discards failed image requests for the article list, so the article view keeps whatever image it
 * already shows.
 */
package aplicacion;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class IgnoreErrorListener implements Response.ErrorListener {
    final RedactorActivity.RedactorAdapter adapter;

    IgnoreErrorListener(RedactorActivity.RedactorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
