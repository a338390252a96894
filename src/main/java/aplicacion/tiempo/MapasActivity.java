/*
 * Concrete maps screen whose single override returns the activity itself as package context.
 */
package aplicacion.tiempo;

import android.content.Context;

import com.weltefen.controladores.ActivityMapasAbstract;

public final class MapasActivity extends ActivityMapasAbstract {

    @Override
    protected final Context getPackageContext()
    {
        return this;
    }
}
