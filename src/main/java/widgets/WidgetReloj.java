/*
 * Connects the clock widget's system broadcasts to WidgetUpdater. Enabling and each update redraw
 * all stored widgets, whatever ids were passed.
 */
package widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class WidgetReloj extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // 3 is the RELOJ id in WidgetTipo; removal is limited to that kind.
        new WidgetUpdater(context).removeWidgets(appWidgetIds, 3);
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
