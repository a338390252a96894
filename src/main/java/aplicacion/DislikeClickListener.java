/*
 * Handles the "dislike" choice of the rating prompt on a TiempoActivity. It logs the event, saves
 * a FEEDBACK rating, stops further prompts, closes the dialog and opens FeedbackActivity.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

import config.RatingData;
import config.ValoracionTipo;

/** Listener que gestiona el click en "no me gusta" del diálogo de valoración */
class DislikeClickListener implements View.OnClickListener {

    final TiempoActivity activity;

    DislikeClickListener(TiempoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.rastreador.trackEvent("valoracion", "no_me_gusta");
        RatingData regRatingRObject = new RatingData(0, ValoracionTipo.FEEDBACK,
                288, activity.preferencias.getIdiomaId(), activity.preferencias.getIdPaisPerfil(), System.currentTimeMillis());
        activity.gestorValoraciones.saveRating(regRatingRObject, activity);

        // The like path writes the same -1 after saving a rating.
        activity.preferencias.setContadorValoracionRestante(-1);
        // The dialog may be null or already hidden, so it is dismissed only while it is showing.
        if (activity.dialogoValoracion != null && activity.dialogoValoracion.isShowing()) activity.dialogoValoracion.dismiss();

        Intent i = new Intent(activity, FeedbackActivity.class);
        i.putExtra("faqoption", true);
        activity.startActivityForResult(i,0);
    }
}
