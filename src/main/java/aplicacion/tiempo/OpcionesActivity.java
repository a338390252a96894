/*
 * Concrete options screen that returns itself as package context and its own class from
 * getOpcionesActivity, so the shared base refers back here.
 */
package aplicacion.tiempo;

import android.content.Context;

import com.weltefen.controladores.ActivityOpcionesAbstract;

public final class OpcionesActivity extends ActivityOpcionesAbstract {

	@Override
    protected final Context getPackageContext()
	{
		return this;
	}

    @Override
    protected final Class<?> getOpcionesActivity()
    {
        return OpcionesActivity.class;
    }
}
