/*
 * Concrete start screen that gives its shared base itself as package context and its own class as
 * the initial activity.
 */
package aplicacion.tiempo;

import android.content.Context;

import com.weltefen.controladores.ActivityInicialAbstract;

public class InicialActivity extends ActivityInicialAbstract {

    protected final Context getPackageContext()
    {
        return this;
    }

    protected final Class<?> getInicialActivity()
    {
        return InicialActivity.class;
    }
}
