package aplicacion;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error callback for redactor image requests. It leaves the photo view untouched.
 */
class ImageErrorListener2 implements Response.ErrorListener {
    final RedactorActivity.RedactorAdapter holder;

    ImageErrorListener2(RedactorActivity.RedactorAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Failed image loads are ignored
    }
}
