/*
 * Opens the news screen with request code 26 for its result and logs a news-access event through
 * the adapter's analytics tracker.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class NewsOpenClickListener implements View.OnClickListener {
    final ForecastAdapter.NewsHolder holder;
    final ForecastAdapter adapter;

    NewsOpenClickListener(ForecastAdapter.NewsHolder holder, ForecastAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(adapter.activity, NoticiasActivity.class);
        adapter.activity.startActivityForResult(i, 26);
        adapter.analytics.logEvent("localidad_noticia", "acceso_noticias");
    }
}
