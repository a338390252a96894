/*
 * Puts a downloaded news picture into the holder's RemoteViews. It then pushes those views to the
 * home screen widget with the holder's id and, when a config screen is attached, shows them in
 * that screen's preview.
 */
package widgets;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;

import com.android.volley.Response;

import aplicacion.tiempo.R;

class RemoteViewsBitmapListener implements Response.Listener<Bitmap> {

    final NewsWidgetFillCallback holder;

    RemoteViewsBitmapListener(NewsWidgetFillCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        holder.views.setImageViewBitmap(R.id.imagen_noticia, bitmap);
        AppWidgetManager manager = AppWidgetManager.getInstance(holder.provider.context.getApplicationContext());
        // A null manager only skips the home screen push; the preview below is still refreshed.
        if (manager != null) {
            manager.updateAppWidget(holder.widgetId, holder.views);
        }
        if (holder.configActivity != null) {
            holder.configActivity.showPreview(holder.views);
        }
    }
}
