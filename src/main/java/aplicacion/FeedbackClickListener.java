/*
 * Footer click handler in the forecast list: it logs a feedback analytics event, then opens
 * FeedbackActivity with the configoption extra set to true, started from the adapter's activity.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
    final ForecastAdapter outer;
    final ForecastAdapter.FooterHolder holder;

    FeedbackClickListener(ForecastAdapter.FooterHolder holder, ForecastAdapter outer) {
        this.holder = holder;
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.analytics.trackEvent("footer", "feedback");
        Intent intent = new Intent(holder.context, FeedbackActivity.class);
        intent.putExtra("configoption", true);
        // Started for a result under request code 20, so the answer returns to outer.activity's
        // onActivityResult with that code.
        outer.activity.startActivityForResult(intent, 20);
    }
}
