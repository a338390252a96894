/*
 * Handles the "like" choice of the rating prompt. It logs the event, saves a VALORADA rating with
 * the profile's language and country, stops further prompts, closes the dialog and sends the user
 * to the app's store page.
 */
package aplicacion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import config.RatingData;
import config.ValoracionTipo;

/** Listener que gestiona el click en "me gusta" del diálogo de valoración */
class LikeClickListener implements View.OnClickListener {

    final TiempoActivity activity;

    LikeClickListener(TiempoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.rastreador.trackEvent("valoracion", "me_gusta");
        // The arguments match the dislike path except for the rating type.
        RatingData regRatingRObject = new RatingData(0, ValoracionTipo.VALORADA,
                288, activity.preferencias.getIdiomaId(), activity.preferencias.getIdPaisPerfil(), System.currentTimeMillis());
        activity.gestorValoraciones.saveRating(regRatingRObject, activity);

        activity.preferencias.setContadorValoracionRestante(-1);
        if (activity.dialogoValoracion != null && activity.dialogoValoracion.isShowing()) activity.dialogoValoracion.dismiss();

        Uri uri = Uri.parse("market://details?id="+activity.getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivityForResult(i, 0);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="+activity.getPackageName())), 0);
        }
    }
}
