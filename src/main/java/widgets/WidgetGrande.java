/*
 * Connects the large widget's system broadcasts to WidgetUpdater. Enabling and each update redraw
 * all stored widgets, whatever ids the system passes.
 */
package widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class WidgetGrande extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // 7 is the GRANDE id in WidgetTipo; removal is limited to that kind.
        new WidgetUpdater(context).removeWidgets(appWidgetIds, 7);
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
