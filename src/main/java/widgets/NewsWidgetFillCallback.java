/*
 * Fills a home-screen widget's RemoteViews from the result of a news request. On error, a null
 * list or an empty list, the whole widget opens the app's news section, the views are pushed at
 * once, and a preview goes to the configuration screen if one was given. Otherwise the first item
 * supplies the title, the info line, the video icon and two click targets, and its id is saved in
 * the widget's cached data. An image download is then queued whose listeners receive this
 * callback, so the success path never calls updateAppWidget itself.
 */
package widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.InicialActivity;
import aplicacion.WidgetConfiguracionNoticiasActivity;
import aplicacion.tiempo.R;

import java.util.ArrayList;

import localidad.MeteoID;

import welraRen.NewsItem;
import welraRen.NewsListener;
import welraRen.NewsRequestType;

import requests.RequestManager;
import requests.RequestTag;

import utiles.AppUtils;

class NewsWidgetFillCallback implements NewsListener {
    final WidgetUpdater provider;
    final RemoteViews views;
    final int widgetId;
    /**
     * Null when the widget is updated outside the configuration screen; it is read only on the
     * fallback path.
     */
    final WidgetConfiguracionNoticiasActivity configActivity;

    NewsWidgetFillCallback(WidgetUpdater provider, RemoteViews views, int widgetId, WidgetConfiguracionNoticiasActivity configActivity){
        this.provider = provider;
        this.views = views;
        this.widgetId = widgetId;
        this.configActivity = configActivity;
    }

    @Override
    public void deliver(NewsRequestType requestType, ArrayList<NewsItem> newsItems, boolean error) {

        // All three cases share one fallback, which also guarantees that the get(0) below only
        // runs on a non-empty list.
        if (error || newsItems == null || newsItems.isEmpty()) {
            Intent launchIntent = new Intent(provider.context, InicialActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("noticias_direct", 0);
            bundle.putBoolean("click_widget", true);
            launchIntent.putExtras(bundle);
            // Request code 0 and the extras match the "ver más" intent on the success path, so
            // both paths resolve to the same PendingIntent.
            PendingIntent contentPIntent = PendingIntent.getActivity(provider.context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_main, contentPIntent);
            //Para el resto de views no permitimos click
            views.setTextViewText(R.id.ver_mas, provider.context.getResources().getString(R.string.ver_mas));
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(provider.context.getApplicationContext());
            // A null manager skips the push, but the preview below is still shown.
            if (appWidgetManager != null) {
                appWidgetManager.updateAppWidget(widgetId, views);
            }
            if(configActivity!=null)
                configActivity.showPreview(views);
        }
        else {

            NewsItem newsItem = newsItems.get(0);

            // The vector icon is rasterized at 24dp because RemoteViews accept a bitmap here, not
            // a vector drawable.
            if (newsItem.hasVideo()) {
                VectorDrawableCompat d = VectorDrawableCompat.create(provider.context.getResources(), R.drawable.videocamara, null);
                if(d != null) {
                    int size = (int)AppUtils.dpToPx(24, provider.context);
                    Bitmap camara = AppUtils.drawableToBitmap(d, size, size);
                    views.setImageViewBitmap(R.id.camara, camara);
                    views.setViewVisibility(R.id.camara, View.VISIBLE);
                }
            } else {
                // The bitmap is cleared so an icon from an earlier update does not linger, and
                // INVISIBLE keeps the icon's layout space.
                views.setImageViewBitmap(R.id.camara, null);
                views.setViewVisibility(R.id.camara, View.INVISIBLE);
            }
            views.setTextViewText(R.id.titulo, newsItem.getTitle());
            // Produces "category - time ago - source", with the category label resolved from a
            // string resource.
            views.setTextViewText(R.id.info,  provider.context.getResources().getString(newsItem.getCategory().getLabel()) + " - " +
                    newsItem.getTimeAgo(provider.context.getResources()) + " - " + newsItem.getSource().getName());

            //Default action --> Open app
            Intent appIntent = new Intent(provider.context, InicialActivity.class);
            Bundle appBundle = new Bundle();
            appBundle.putInt("noticias", this.widgetId);
            appBundle.putBoolean("click_widget", true);
            appIntent.putExtras(appBundle);
            // Using widgetId as the request code gives each widget its own PendingIntent. Intents
            // that differ only in extras would otherwise share one, and FLAG_UPDATE_CURRENT would
            // make widgets 5 and 7 both open with "noticias" = 7.
            PendingIntent appPI = PendingIntent.getActivity(provider.context, this.widgetId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_main, appPI);
            //Launch News
            Intent launchIntent = new Intent(provider.context, InicialActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("noticias_direct", 0);
            bundle.putBoolean("click_widget", true);
            launchIntent.putExtras(bundle);
            PendingIntent contentPIntent = PendingIntent.getActivity(provider.context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.ver_mas, contentPIntent);
            views.setTextViewText(R.id.ver_mas, provider.context.getResources().getString(R.string.ver_mas));

            WidgetData w = provider.widgetCache.findById(this.widgetId);

            // A widget missing from the cache is simply not updated, and the image is still
            // requested.
            if(w!=null) {
                w.setLocation(new MeteoID(newsItem.getId(), 0));
                provider.widgetCache.saveWidget(provider.context, w);
            }

            // Passing 0 as the maximum width and height makes Volley decode the image without
            // downscaling.
            com.android.volley.toolbox.ImageRequest request = new com.android.volley.toolbox.ImageRequest(newsItem.getImageUrl(),
                    new RemoteViewsBitmapListener(this), 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
                    new RemoteViewsErrorListener(this));
            RequestManager.getInstance(provider.context).addRequest(request, RequestTag.NEWS_IMG);
        }
    }
}
