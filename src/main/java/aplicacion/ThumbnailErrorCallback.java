/*
 * Receives a failed thumbnail request; the body is empty, so the image view keeps whatever it
 * showed before.
 */
package aplicacion;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ThumbnailErrorCallback implements Response.ErrorListener {
    final EquipoActivity.RedactorAdapter outer;

    ThumbnailErrorCallback(EquipoActivity.RedactorAdapter redactorAdapter) {
        this.outer = redactorAdapter;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
