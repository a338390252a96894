/*
 * Configuration screen for the clock widget that supplies itself as context and TiempoActivity as
 * the weather screen, and redraws the configured clock widget.
 */
package aplicacion.tiempo;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weltefen.widget.ActivityWidgetRelojConfiguracionAbstract;

public class WidgetRelojConfiguracionActivity extends ActivityWidgetRelojConfiguracionAbstract {

    @Override
    protected final Context getPackageContext()
    {
        return this;
    }

    @Override
    protected final void actualizarWidget(int appWidgetId)
    {
        // The manager comes from this activity's context; the refresh makes the same
        // actualizarHora(true, true) call that ServicioWidgetReloj makes.
        final ActualizarWidgetReloj actualizarWidgetReloj = new ActualizarWidgetReloj(getPackageContext(), AppWidgetManager.getInstance(getPackageContext()), appWidgetId);
        actualizarWidgetReloj.actualizarHora(true, true);
    }

    @Override
    protected Class<?> getTiempoActivity() {
        return TiempoActivity.class;
    }
}
