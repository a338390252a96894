/*
 * Clock-widget updater that plugs TiempoActivity into the shared clock base class;
 * ServicioWidgetReloj and WidgetRelojConfiguracionActivity build one per widget id and call
 * actualizarHora(true, true).
 */
package aplicacion.tiempo;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weltefen.widget.ActualizarWidgetRelojAbstract;

public class ActualizarWidgetReloj extends ActualizarWidgetRelojAbstract {

    protected ActualizarWidgetReloj(final Context context, final AppWidgetManager appWidgetManager, final int widgetId) {
        super(context, appWidgetManager, widgetId);
    }

    @Override
    protected final Class<?> getTiempoActivity()
    {
        return TiempoActivity.class;
    }
}
