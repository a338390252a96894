package aplicacion;

import com.android.volley.VolleyError;

/**
 * Error callback with an empty body, so a failed request gives no message or retry here.
 */
class ArticleErrorListener implements com.android.volley.n.a_2 {
    final ArticuloActivity activity;

    ArticleErrorListener(ArticuloActivity articuloActivity) {
        this.activity = articuloActivity;
    }

    @Override
    public void a(VolleyError volleyError) {
        // Errors are ignored.
    }
}
