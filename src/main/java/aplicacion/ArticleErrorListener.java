/*
 * Volley error listener that holds an ArticuloActivity but takes no action on a failed response,
 * so request errors pass without any feedback.
 */
package aplicacion;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ArticleErrorListener implements Response.ErrorListener {
    final ArticuloActivity activity;

    ArticleErrorListener(ArticuloActivity articuloActivity) {
        this.activity = articuloActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Errors are ignored.
    }
}
