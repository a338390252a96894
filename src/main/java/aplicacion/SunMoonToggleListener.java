/*
 * Switches the forecast sun and moon card between its two views, using the holder's showingSun
 * flag to choose which one to show.
 */
package aplicacion;

import android.view.View;

class SunMoonToggleListener implements View.OnClickListener {
    final ForecastAdapter outer;
    final ForecastAdapter.SunMoonHolder holder;

    SunMoonToggleListener(ForecastAdapter.SunMoonHolder holder, ForecastAdapter outer) {
        this.holder = holder;
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        if (holder.showingSun) {
            holder.showMoonPhase();
            // The analytics label names the view being shown: lunas for the moon, sol for the sun.
            outer.analytics.trackEvent("sol_luna", "lunas");
        }
        else {
            holder.showSunPhase();
            outer.analytics.trackEvent("sol_luna", "sol");
        }
    }
}
