/*
 * Save button of ConfiguracionPrivacidadActivity. It compares the analytics and ads switches with
 * what AppSettings holds, tracks an event for each change, writes the new consent status and
 * analytics flag, then finishes the activity, returning an accepted result when the caller asked
 * for one.
 */
package aplicacion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import analytics.AnalyticsTracker;

import config.AppSettings;

class PrivacyAcceptListener implements View.OnClickListener {
    final ConfiguracionPrivacidadActivity activity;
    final SwitchCompat analyticsSwitch;
    final SwitchCompat adsSwitch;
    final boolean returnResult;
    final AnalyticsTracker analytics;
    final AppSettings settings;

    PrivacyAcceptListener(ConfiguracionPrivacidadActivity activity, SwitchCompat analyticsSwitch, AnalyticsTracker analytics, AppSettings settings, SwitchCompat adsSwitch, boolean returnResult) {
        this.activity = activity;
        this.analyticsSwitch = analyticsSwitch;
        this.analytics = analytics;
        this.settings = settings;
        this.adsSwitch = adsSwitch;
        this.returnResult = returnResult;
    }

    @Override
    public void onClick(View v) {
        // Enabling happens before the change events and disabling only after them, so those events
        // are sent while analytics is still on.
        if (analyticsSwitch.isChecked()) {
            analytics.enableAnalytics();
        }

        if (settings.isAnalytics() != analyticsSwitch.isChecked()) {
            analytics.trackEvent("terminos_uso", "ANALYTICS_" + (analyticsSwitch.isChecked() ? "on" : "off"));
        }

        // A stored status of 0 counts as ads on, so the event fires only when that differs from
        // the switch. For example, stored 1 with the switch checked gives false != true, and
        // PERSONAL_ADSon is tracked.
        if ((settings.getConsentStatus() == 0) != adsSwitch.isChecked()) {
            analytics.trackEvent("terminos_uso", "PERSONAL_ADS" + (adsSwitch.isChecked() ? "on" : "off"));
        }

        if (adsSwitch.isChecked()) {
            settings.setConsentStatus(0);
        } else {
            settings.setConsentStatus(1);
        }

        if (!analyticsSwitch.isChecked()) {
            analytics.disableAnalytics();
        }
        // Saved only after the comparison above, which must see the previous value to detect a
        // change.
        settings.setAnalytics(analyticsSwitch.isChecked());

        // The Bundle carries aceptado set to true under RESULT_OK; without a return request the
        // activity just closes.
        if (returnResult) {
            // Return a result to the AboutUsActivity
            Intent returnIntent = new Intent(activity, AboutUsActivity.class);
            Bundle b = new Bundle();
            b.putBoolean("aceptado", true);
            returnIntent.putExtras(b);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        } else {
            activity.finish();
        }
    }
}
