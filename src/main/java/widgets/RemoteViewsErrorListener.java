package widgets;

import android.appwidget.AppWidgetManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RemoteViewsErrorListener implements Response.ErrorListener {

    final NewsWidgetFillCallback holder;

    RemoteViewsErrorListener(NewsWidgetFillCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without the photo, the title, info and click actions already set are still shown on the
        // home screen widget and in the config screen's preview.
        AppWidgetManager manager = AppWidgetManager.getInstance(holder.provider.context.getApplicationContext());
        if (manager != null) {
            manager.updateAppWidget(holder.widgetId, holder.views);
        }
        if (holder.configActivity != null) {
            holder.configActivity.showPreview(holder.views);
        }
    }
}
