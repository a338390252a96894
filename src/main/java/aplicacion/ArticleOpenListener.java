/*
 * Opens the news article held by the adapter when its card is tapped. It reads the article's id,
 * URL and category from the adapter's news item and wraps them in a news-type deep-link result. It
 * then starts NoticiasActivity with that result and logs an analytics event. Nothing happens while
 * the adapter has no news item.
 */
package aplicacion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import deepLink.ResultDeepLink;
import deepLink.TypeDeepLink;

import welraRen.NewsCategory;

class ArticleOpenListener implements View.OnClickListener {
    ArticleOpenListener(ForecastAdapter.NewsHolder holder, ForecastAdapter generator) {
        this.holder = holder;
        this.generator = generator;
    }

    private final ForecastAdapter.NewsHolder holder;
    private final ForecastAdapter generator;

    @Override
    public void onClick(View v) {
        if (generator.news != null) {
            int id = generator.news.getId();
            String url = generator.news.getUrl();
            NewsCategory category = generator.news.getCategory();
            Intent intent = new Intent(generator.activity, NoticiasActivity.class);
            // Only the news type, id, URL and category are filled in; the other slots of the
            // deep-link result stay null.
            ResultDeepLink result = new ResultDeepLink(TypeDeepLink.NOTICIAS,
                    null, id, url, null, category,null, null);
            Bundle bundle = new Bundle();
            // The result travels under the "result_dl" key, so the receiving activity must read it
            // back under the same key.
            bundle.putSerializable("result_dl", result);
            intent.putExtras(bundle);
            // Request code 26 tags this launch when the result comes back to the adapter's
            // activity.
            generator.activity.startActivityForResult(intent, 26);
            generator.analytics.trackEvent("localidad_noticia","acceso_articulo");
        }
    }
}
