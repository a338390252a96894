package aplicacion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import deepLink.ResultDeepLink;
import deepLink.TypeDeepLink;

import welraRen.NewsCategory;

/**
 * Opens the holder's news item in NoticiasActivity, passing a NOTICIAS deep link result and using
 * request code 26.
 */
class ArticleOpenListener implements View.OnClickListener {
    ArticleOpenListener(ForecastAdapter.NewsHolder holder, ForecastAdapter generator) {
        this.holder = holder;
        this.generator = generator;
    }

    private final ForecastAdapter.NewsHolder holder;
    private final ForecastAdapter generator;

    @Override
    public void onClick(View v) {
        // While no news item is bound, the click does nothing.
        if (holder.outer.news != null) {
            int id = holder.outer.news.getId();
            String url = holder.outer.news.getUrl();
            NewsCategory category = holder.outer.news.getCategory();
            Intent intent = new Intent(holder.outer.activity, NoticiasActivity.class);
            ResultDeepLink result = new ResultDeepLink(TypeDeepLink.NOTICIAS,
                    null, id, url, null, category,null, null);
            Bundle bundle = new Bundle();
            bundle.putSerializable("result_dl", result);
            intent.putExtras(bundle);
            holder.outer.activity.startActivityForResult(intent, 26);
            holder.outer.analytics.trackEvent("localidad_noticia","acceso_articulo");
        }
    }
}
