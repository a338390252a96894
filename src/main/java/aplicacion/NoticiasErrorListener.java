package aplicacion;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Image load error handler that does nothing, so the image view keeps its current content.
 */
class NoticiasErrorListener implements Response.ErrorListener {

    final NoticiasActivity.NewsAdapter holder;

    NoticiasErrorListener(NoticiasActivity.NewsAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError result) {
        // Los errores de carga de imagen se ignoran
    }
}
