/*
 * Concrete forecast screen whose single override returns the activity itself as package context.
 */
package aplicacion.tiempo;

import android.content.Context;

import com.weltefen.controladores.ActivityPrediccionAbstract;

public final class PrediccionActivity extends ActivityPrediccionAbstract {

    @Override
    protected final Context getPackageContext()
    {
        return this;
    }
}
