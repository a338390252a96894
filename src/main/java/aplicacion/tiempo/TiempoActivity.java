/*
 * Main weather screen that wires the shared base class to this package's concrete classes. Each
 * override returns one target: itself for package context and getTiempoActivity, and
 * PrediccionActivity, AlertasActivity, MapasActivity, OpcionesActivity, InicialActivity,
 * ServicioWidget and ServicioWidgetReloj for the other lookups. The base code can then start this
 * package's screens and services by class.
 */
package aplicacion.tiempo;

import android.content.Context;

import com.weltefen.controladores.ActivityTiempoAbstract;

public final class TiempoActivity extends ActivityTiempoAbstract {

    @Override
    protected final Context getPackageContext()
    {
        return this;
    }

    @Override
    protected final Class<?> getPrediccionActivity()
    {
        return PrediccionActivity.class;
    }

    @Override
    protected final Class<?> getTiempoActivity()
    {
        return TiempoActivity.class;
    }

    @Override
    protected final Class<?> getAlertasActivity()
    {
        return AlertasActivity.class;
    }

    @Override
    protected final Class<?> getMapasActivity()
    {
        return MapasActivity.class;
    }

    @Override
    protected final Class<?> getOpcionesActivity()
    {
        return OpcionesActivity.class;
    }

    @Override
    protected final Class<?> getInicialActivity()
    {
        return InicialActivity.class;
    }

    @Override
    protected final Class<?> getServicio()
    {
        return ServicioWidget.class;
    }

    @Override
    protected final Class<?> getServicioReloj()
    {
        return ServicioWidgetReloj.class;
    }
}
