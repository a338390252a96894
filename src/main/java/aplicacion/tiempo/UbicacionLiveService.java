/*
 * Each received broadcast builds a UbicacionUpdater on the unwrapped context, unlike
 * AlertasService, and runs actualizar with the location mode stored in Preferencias.
 */
package aplicacion.tiempo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import utiles.Preferencias;

public class UbicacionLiveService extends BroadcastReceiver {

	@Override
	public void onReceive(final Context contexto, Intent intent) {
		
		UbicacionUpdater actualizador = new UbicacionUpdater(contexto);
		
		Preferencias preferencias =  Preferencias.getInstancia(contexto);
		actualizador.actualizar(preferencias.getModoUbicacion());
	}

}
