/*
 * Consent form "more info" handler: it opens AboutUsActivity with a true consent_form extra,
 * expects a result under request code 666, then logs a consent_form/mas_info analytics event.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

import analytics.AnalyticsTracker;

class MasInfoClickListener implements View.OnClickListener {
    final InicialActivity activity;
    final AnalyticsTracker analytics;

    MasInfoClickListener(InicialActivity _activity, AnalyticsTracker _analytics) {
        activity = _activity; analytics = _analytics;
    }

    @Override
    public void onClick(View v) {
        final Intent privacyIntent = new Intent(activity, AboutUsActivity.class);
        privacyIntent.putExtra("consent_form", true);
        activity.startActivityForResult(privacyIntent, 666);
        analytics.sendEvent("consent_form", "mas_info");
    }
}
