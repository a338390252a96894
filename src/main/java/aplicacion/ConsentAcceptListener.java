/*
 * Click handler for the consent form's accept button: it logs a "consent_form"/"acepto" analytics
 * event, then lets InicialActivity continue through showAfterUpdate.
 */
package aplicacion;

import android.view.View;

import analytics.AnalyticsTracker;

class ConsentAcceptListener implements View.OnClickListener {
    final InicialActivity activity;
    final AnalyticsTracker analytics;

    ConsentAcceptListener(InicialActivity _activity, AnalyticsTracker _analytics) {
        activity = _activity; analytics = _analytics;
    }

    @Override
    public void onClick(View v) {
        analytics.sendEvent("consent_form", "acepto");
        activity.showAfterUpdate();
    }
}
