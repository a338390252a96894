/*
 * Handles a tap on the adapter's FAQ footer: it logs a footer event through the adapter's
 * analytics, then starts the FAQ activity from the adapter's activity, so the result comes back
 * there.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class FaqFooterClickListener implements View.OnClickListener {

    final ForecastAdapter.FooterHolder holder;
    final ForecastAdapter owner;

    FaqFooterClickListener(final ForecastAdapter.FooterHolder holder, final ForecastAdapter owner) {
        this.holder = holder;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
                owner.analytics.logEvent("footer", "faq");
                Intent intent = new Intent(holder.context, FAQActivity.class);
                intent.putExtra("configoption", true);
                owner.activity.startActivityForResult(intent, 21);
    }
}
