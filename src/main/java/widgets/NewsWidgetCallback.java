/*
 * Receives the news repository's answer during a news-widget refresh and decides whether a picture
 * download is needed. The first article of a non-empty TODAY result is compared by id with the
 * article already cached; a match ends the wait at once. Otherwise an image request is queued
 * whose listeners either store the bitmap or just finish. Any other request type, or a null or
 * empty list, also ends the wait immediately.
 */
package widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;

import welraRen.NewsItem;
import welraRen.NewsListener;
import welraRen.NewsRequestType;

import requests.RequestManager;
import requests.RequestTag;

class NewsWidgetCallback implements NewsListener {

    final NewsImageCache cache;
    final DoneCallback callback;
    final Context context;

    NewsWidgetCallback(NewsImageCache cache, DoneCallback callback, Context context) {
        this.cache = cache;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void deliver(NewsRequestType type, ArrayList<NewsItem> noticias, boolean hasError) {
        if (type == NewsRequestType.TODAY && noticias != null && !noticias.isEmpty()) {
            //seleccionar noticia
            NewsItem news = noticias.get(0);
            // Each null check guards the first load, when no pair or no article has been cached
            // yet. Ids compare as primitives with ==, so an article with the same id counts as
            // already loaded.
            if (cache.cachedImage != null && cache.cachedImage.first != null && news.getId() == cache.cachedImage.first.getId()) {
                //evitar volver a cargar la misma imagen
                callback.onDone();
            } else {
                // A width and height of 0 ask Volley for the image at full decoded size. The
                // request is tagged NEWS_IMG in the shared queue.
                ImageRequest request = new ImageRequest(news.getImageUrl(), new NewsImageListener(this, news), 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new NewsErrorListener(this));
                RequestManager.getInstance(context).add(request, RequestTag.NEWS_IMG);
            }
        } else {
            callback.onDone();
        }
    }
}
