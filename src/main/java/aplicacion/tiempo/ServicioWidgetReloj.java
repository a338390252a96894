/*
 * Clock-widget service that names WidgetReloj as its provider class and, in actualizarWidgetReloj,
 * refreshes one clock widget by building an ActualizarWidgetReloj for the given id and calling
 * actualizarHora(true, true).
 */
package aplicacion.tiempo;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weltefen.widget.ServicioWidgetRelojAbstract;

public class ServicioWidgetReloj extends ServicioWidgetRelojAbstract {

    @Override
    protected final Class<?> getWidgetReloj()
    {
        return WidgetReloj.class;
    }

    @Override
    public final void actualizarWidgetReloj(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetIds)
    {
        final ActualizarWidgetReloj actualizarWidgetReloj = new ActualizarWidgetReloj(context, appWidgetManager, appWidgetIds);
        actualizarWidgetReloj.actualizarHora(true, true);
    }
}
