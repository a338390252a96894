/*
 * Volley error callback for a forecast request. When a listener is set, it receives the earlier
 * forecast with expired days removed, or null if there was none, with fresh false; the manager
 * reference is stored but not used here.
 */
package forecast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ForecastErrorListener implements Response.ErrorListener {
    final ForecastManager manager;
    final ForecastListener listener;
    final Forecast previousForecast;

    ForecastErrorListener(ForecastManager manager, ForecastListener listener, Forecast previousForecast) {
        this.manager = manager;
        this.listener = listener;
        this.previousForecast = previousForecast;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (listener != null) {
            if (previousForecast != null) {
                previousForecast.removeExpiredDays();
                listener.onForecastReady(previousForecast, false);
            } else {
                listener.onForecastReady(null, false);
            }
        }
    }
}
