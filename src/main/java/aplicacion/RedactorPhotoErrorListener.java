/*
 * Volley error callback for redactor photos; it does nothing, so the photo view keeps whatever
 * image it had before.
 */
package aplicacion;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RedactorPhotoErrorListener implements Response.ErrorListener {
    final RedactorActivity.RedactorAdapter holder;

    RedactorPhotoErrorListener(RedactorActivity.RedactorAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Failed image loads are ignored
    }
}
