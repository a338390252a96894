/*
 * Widget updater that ties the shared base updater to this package's TiempoActivity;
 * ServicioWidget and WidgetConfiguracionActivity build one per widget id and call
 * actualizar(true).
 */
package aplicacion.tiempo;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weltefen.widget.ActualizarWidgetAbstract;

public final class ActualizarWidget extends ActualizarWidgetAbstract {

    protected ActualizarWidget(Context contexto, AppWidgetManager appWidgetManager, int widgetId) {
        super(contexto, appWidgetManager, widgetId);
    }

    @Override
    protected final Class<?> getTiempoActivity()
    {
        return TiempoActivity.class;
    }
}
