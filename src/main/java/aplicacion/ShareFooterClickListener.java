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
     * The tag must be an Integer index into shareDescriptions, or the cast throws.
     */
    @Override
    public void onClick(View v) {
        // The view's tag holds the position of the text to share
        String descripcion = holder.owner.shareDescriptions.get((Integer) v.getTag());
        holder.owner.analytics.sendEvent("ShareFooter", descripcion);
        Share share = new Share(holder.owner.activity);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        share.sendForecast(descripcion, sendIntent, holder.owner.location.getName());
    }
}
