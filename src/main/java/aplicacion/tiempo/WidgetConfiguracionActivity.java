/*
 * Configuration screen for the weather widget that supplies itself as context and TiempoActivity
 * as the weather screen, and refreshes the widget it configured.
 */
package aplicacion.tiempo;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weltefen.widget.ActivityWidgetConfiguracionAbstract;

public final class WidgetConfiguracionActivity extends ActivityWidgetConfiguracionAbstract {

    @Override
    protected final Context getPackageContext() {
        return this;
    }

    @Override
    protected final void actualizarWidget(int appWidgetId)
    {
        // The manager comes from this activity's context; the refresh makes the same
        // actualizar(true) call that ServicioWidget makes.
        final ActualizarWidget actualizarWidget = new ActualizarWidget(getPackageContext(), AppWidgetManager.getInstance(getPackageContext()), appWidgetId);
        actualizarWidget.actualizar(true);
    }

    @Override
    protected Class<?> getTiempoActivity() {
        return TiempoActivity.class;
    }
}
