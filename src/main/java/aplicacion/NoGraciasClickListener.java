/*
 * Rating dialog "no thanks" handler: it logs the event, saves a NO_GRACIAS rating stamped with the
 * language, the profile country and the current time, sets the remaining rating counter to -1,
 * then closes the dialog.
 */
package aplicacion;

import android.view.View;

import config.RatingData;
import config.ValoracionTipo;

class NoGraciasClickListener implements View.OnClickListener
{
	final TiempoActivity activity;
	NoGraciasClickListener(TiempoActivity _activity) { activity = _activity; }
	@Override
	public void onClick(final View view)
	{
		activity.rastreador.sendEvent("valoracion","no_gracias");
		final RatingData dato=new RatingData(0,ValoracionTipo.NO_GRACIAS,288,activity.preferencias.getIdiomaId(),
				activity.preferencias.getIdPaisPerfil(),System.currentTimeMillis());
		activity.gestorValoraciones.saveRating(dato,activity);

		activity.preferencias.setContadorValoracionRestante(-1);
		activity.dialogoValoracion.dismiss();
	}
}
