/*
 * Holds a single process-wide cache of today's lead news article and its picture for the news
 * widgets. loadNewsImage asks the news repository for today's articles only when some stored
 * widget is of news type, otherwise it signals done at once. A NewsWidgetCallback then decides
 * whether to download the picture, and its listeners fill cachedImage and call the given callback.
 */
package widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import welraRen.NewsItem;
import welraRen.NewsRepository;

public class NewsImageCache {

    private static NewsImageCache instance;
    /**
     * Written by NewsImageListener after a successful download; null until then, and replaced as a
     * whole pair each time.
     */
    Pair<NewsItem, Bitmap> cachedImage;

    private NewsImageCache() {
    }

    public static NewsImageCache getInstance() {
        if (instance == null) {
            instance = new NewsImageCache();
        }
        return instance;
    }

    public void loadNewsImage(Context context, DoneCallback callback) {
        WidgetRepository repository = WidgetRepository.getInstance(context);
        if (repository.hasNewsWidget()) {
            NewsRepository repo = NewsRepository.getInstance(context);
            repo.loadToday(new NewsWidgetCallback(this, callback, context));
        } else {
            callback.onDone();
        }
    }

    public Pair<NewsItem, Bitmap> getCachedImage() {
        return cachedImage;
    }

}
