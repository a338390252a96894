/*
 * On each received broadcast, wraps the context with Idioma.envolverContexto, runs
 * AlertasUpdater.actualizar, and only after that passes the alerts read from Preferencias to
 * NotificacionesAlertas.notificar.
 */
package aplicacion.tiempo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import notificaciones.NotificacionesAlertas;
import utiles.Idioma;
import utiles.Preferencias;

public class AlertasService extends BroadcastReceiver {
	
	Context ubicacionActual;

	@Override
	public void onReceive(Context rContext, Intent rIntent) {
		
		ubicacionActual = Idioma.envolverContexto(rContext);

		AlertasUpdater alertas = new AlertasUpdater(ubicacionActual);
		alertas.actualizar();
		Preferencias preferencias = Preferencias.getInstancia(ubicacionActual);
		NotificacionesAlertas.notificar(ubicacionActual, preferencias.getAlertas());

	}
	

}
