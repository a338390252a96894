/*
 * Widget service that names the three widget provider classes, Widget, WidgetMediano and
 * WidgetReloj, for its shared base, and refreshes one widget on request. actualizarWidget takes a
 * single id despite the parameter name, builds an ActualizarWidget for it and calls
 * actualizar(true).
 */
package aplicacion.tiempo;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weltefen.widget.ServicioWidgetAbstract;

public final class ServicioWidget extends ServicioWidgetAbstract {

    @Override
    protected final Class<?> getWidget()
    {
        return Widget.class;
    }

    @Override
    protected final Class<?> getWidgetMediano()
    {
        return WidgetMediano.class;
    }

    @Override
    protected final Class<?> getWidgetReloj()
    {
        return WidgetReloj.class;
    }

    @Override
    public final void actualizarWidget(Context contexto, AppWidgetManager appWidgetManager, int appWidgetIds) {
        final ActualizarWidget actualizarWidget = new ActualizarWidget(contexto, appWidgetManager, appWidgetIds);
        actualizarWidget.actualizar(true);
    }
}
