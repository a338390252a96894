package aplicacion;

import android.view.View;

import utiles.AppUtils;

/** Listener para abrir los comentarios del artículo en el navegador */
class CommentsClickListener implements View.OnClickListener {

    final ArticuloActivity activity;

    CommentsClickListener(ArticuloActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Abre la sección de comentarios del artículo
        AppUtils.openInBrowser(activity.activity, activity.url + "#comments");
        // The event is logged after the browser is asked to open the article URL at its
        // "#comments" anchor.
        activity.tracker.trackEvent("articulo", "deja_comentario");
    }
}
