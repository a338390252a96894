package aplicacion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import config.RatingData;
import config.RatingRepository;
import config.ValoracionTipo;

/** Clase listener que abre google play para valoraciones */
class RateClickListener implements View.OnClickListener {

    final ForecastAdapter.FooterHolder footer;
    final ForecastAdapter owner;
    final RatingRepository ratingManager;

    RateClickListener(ForecastAdapter.FooterHolder footer, ForecastAdapter owner, RatingRepository ratingManager) {
        this.footer = footer;
        this.owner = owner;
        this.ratingManager = ratingManager;
    }

    @Override
    public void onClick(View view) {
        owner.analytics.trackEvent("footer", "valoranos");
        // A rating is saved and the prompt countdown stopped (as the pop-up's like does) before
        // leaving for the store, so both happen even if the launch fails.
        RatingData regRatingRObject = new RatingData( 0, ValoracionTipo.VALORADA,
                288, owner.settings.getIdiomaId(),owner.settings.getIdPaisPerfil(), System.currentTimeMillis());

        ratingManager.saveRating(regRatingRObject, owner.activity);
        owner.settings.setContadorValoracionRestante(-1);

        Uri uri = Uri.parse("market://details?id="+ footer.context.getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            owner.activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            owner.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + footer.context.getPackageName())));
        }
    }
}
