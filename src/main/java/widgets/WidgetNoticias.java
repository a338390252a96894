/*
 * Handles the news widget's system broadcasts. Deletions remove instances as type 9, NOTICIAS, and
 * enabling redraws all widgets and logs a creation event. On update, each id the system passes
 * that has no stored news row is saved with a blank location and default values, and periodic
 * refresh work is rescheduled.
 */
package widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;

import java.util.ArrayList;

import analytics.AnalyticsTracker;
import localidad.MeteoID;
import notificaciones.WorkScheduler;

public class WidgetNoticias extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        new WidgetUpdater(context).removeWidgets(appWidgetIds, 9);
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        new WidgetUpdater(context).refreshAll();
        // fromId(NOTICIAS.getId()) returns NOTICIAS, so the logged event name is CREAR_noticias.
        AnalyticsTracker.getInstance(context).logEvent("widget", "CREAR_" + WidgetTipo.fromId(WidgetTipo.NOTICIAS.getId()).name().toLowerCase());
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        //comprobar si hay widgets creados a través de este proveedor
        WidgetRepository repository = WidgetRepository.getInstance(context);
        ArrayList<WidgetData> widgets = repository.getWidgets();
        for (int appWidgetId : appWidgetIds) {
            boolean exists = false;
            for (WidgetData w : widgets) {
                // An id counts as existing only if it is stored as a news widget; the same id
                // stored under another kind still gets a news row.
                if (appWidgetId == w.getId() && w.getType() == WidgetTipo.NOTICIAS) {
                    exists = true;
                }
            }
            if (!exists) {
                // MeteoID(0, 0) sets obvavia to 0, so WidgetData.NewsConfig reports article id 0.
                // The rescheduling call passes REPLACE and runs once per newly added id.
                repository.addWidget(context, new WidgetData(appWidgetId, new MeteoID(0, 0), WidgetTipo.NOTICIAS.getId(), 0, 0, 0, false));
                WorkScheduler.scheduleRefresh(context, ExistingPeriodicWorkPolicy.REPLACE);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
