package aplicacion;

import android.content.Intent;
import android.view.View;

import utiles.Share;

class ShareFooterClickListener implements View.OnClickListener {
    final ForecastAdapter.FooterHolder holder;
    final ForecastAdapter owner;

    ShareFooterClickListener(ForecastAdapter.FooterHolder holder, ForecastAdapter owner) {
        this.holder = holder;
        this.owner = owner;
    }

    /**
     * The tag must be an Integer index into descripciones, or the cast throws.
     */
    @Override
    public void onClick(View v) {
        // The view's tag holds the position of the text to share
        String descripcion = owner.descripciones.get((Integer) v.getTag());
        owner.analytics.sendEvent("ShareFooter", descripcion);
        Share share = new Share(owner.activity);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        share.sendForecast(descripcion, sendIntent, owner.location.getId());
    }
}
