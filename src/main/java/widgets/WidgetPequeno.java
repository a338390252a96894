package widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Connects the small widget's system broadcasts to WidgetUpdater. Enabling and any update refresh
 * every stored widget rather than only the given ids.
 */
public class WidgetPequeno extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // 1 is the PEQUENO id in WidgetTipo, so only small widget rows are removed.
        new WidgetUpdater(context).removeWidgets(appWidgetIds, 1);
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        new WidgetUpdater(context).refreshAll();
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        new WidgetUpdater(context).updateAllWidgets();
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
