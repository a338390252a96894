/*
 * Opens a related article in place. The article's id, category id and URL overwrite the extras of
 * the current activity's own intent, a tracker event is logged, and the activity is recreated to
 * show the new article.
 */
package aplicacion;

import android.view.View;

import welraRen.NewsItem;

class RelatedArticleClickListener implements View.OnClickListener {

    final ArticuloActivity activity;
    final NewsItem article;

    RelatedArticleClickListener(final ArticuloActivity activity, final NewsItem article) {
        this.activity = activity;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
                activity.getIntent().putExtra("ID", article.getId());
                activity.getIntent().putExtra("CATEGORIA", article.getCategory().getId());
                activity.getIntent().putExtra("URL", article.getUrl());
                activity.tracker.logEvent("articulo", "relacionado");
                activity.recreate();
    }
}
