/*
 * Concrete alerts screen that gives its shared base itself as package context and OpcionesActivity
 * as its options screen.
 */
package aplicacion.tiempo;

import android.content.Context;

import com.weltefen.controladores.ActivityAlertasAbstract;

public final class AlertasActivity extends ActivityAlertasAbstract {

    @Override
    protected final Context getPackageContext()
    {
        return this;
    }

    protected final Class<?> getOpcionesActivity()
    {
        return OpcionesActivity.class;
    }
}
