package aplicacion;

import android.content.Intent;
import android.view.View;

/**
 * Listener para el botón de Versión Pro
 */
class VersionProClickListener implements View.OnClickListener {

    final ForecastAdapter.FooterHolder footer;
    final ForecastAdapter owner;

    /**
     * @param footer Footer de la previsión
     */
    VersionProClickListener(ForecastAdapter.FooterHolder footer, ForecastAdapter owner) {
        this.footer = footer;
        this.owner = owner;
    }

    /**
     * Acción que se produce tras el click en Versión Pro
     *
     * @param view Botón versión Pro
     */
    @Override
    public void onClick(View view) {
        // Analytics and the activity are reached through the owning adapter.
        owner.analytics.trackEvent("footer", "version_pro");
        // Request code 25 lets the activity recognise the return from VersionProActivity.
        owner.activity.startActivityForResult(new Intent(footer.context, VersionProActivity.class), 25);
    }
}
