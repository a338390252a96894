package aplicacion;

import android.view.View;

import utiles.Share;

class ShareFooterMoreClickListener implements View.OnClickListener {
    final ForecastAdapter.FooterHolder footer;
    final ForecastAdapter adapter;

    ShareFooterMoreClickListener(ForecastAdapter.FooterHolder shareFooter,
                              ForecastAdapter forecastAdapter) {
        this.footer = shareFooter;
        this.adapter = forecastAdapter;
    }

    @Override
    public void onClick(View view) {
        // Logs the tap under "ShareFooter" first, then shares the forecast for the location held
        // by the adapter.
        adapter.analytics.logEvent(
                "ShareFooter", "MAS");
        new Share(adapter.activity)
                .shareForecast(adapter.location.getId());
    }
}
