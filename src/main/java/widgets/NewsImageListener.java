/*
 * Stores a downloaded news picture in the owner's cache together with the article it belongs to,
 * then signals the done callback. Keeping the article with the picture lets later loads skip it by
 * id.
 */
package widgets;

import android.graphics.Bitmap;
import android.util.Pair;

import com.android.volley.Response;

import welraRen.NewsItem;

class NewsImageListener implements Response.Listener<Bitmap> {

    final NewsItem news;
    final NewsWidgetCallback owner;

    NewsImageListener(NewsWidgetCallback owner, NewsItem news) {
        this.owner = owner;
        this.news = news;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        owner.cache.cachedImage = new Pair<>(news, bitmap);
        owner.callback.onDone();
    }
}
