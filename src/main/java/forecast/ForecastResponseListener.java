/*
 * Volley success callback for a forecast request. It parses the response, stores the result on the
 * location and saves the raw JSON to the cache file, then reports it to the listener with fresh
 * true. Any JSONException falls back to the earlier forecast, with expired days removed, or to
 * null, both with fresh false.
 */
package forecast;

import android.content.Context;

import com.android.volley.Response;

import localidad.SavedLocation;

import notificaciones.WeatherNotifier;

import org.json.JSONException;
import org.json.JSONObject;

class ForecastResponseListener implements Response.Listener<JSONObject> {
    final ForecastManager manager;
    final Forecast previousForecast;
    final SavedLocation location;
    final Context context;
    final ForecastListener listener;

    ForecastResponseListener(ForecastManager manager, Forecast previousForecast, SavedLocation location, Context context, ForecastListener listener) {
        this.manager = manager;
        this.previousForecast = previousForecast;
        this.location = location;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        // True when no earlier forecast exists; the mapeo update and the next-hours notice below
        // run only when it is false.
        boolean freshData = previousForecast == null;

        try {
            Forecast forecast = manager.parseForecast(response);
            location.setForecastData(forecast);

            // Saves the raw response, not the parsed object, so loadFromCache can parse it again
            // later.
            manager.saveToCache(location.getId(), response);

            if (!freshData) {

                int mapeo = response.getInt("id");
                location.updateMapeo(context, mapeo);
                // Notificaciones de lluvia próximas horas
                if (manager.settings.isAvisoProximasHoras() && forecast.getExpiration() > System.currentTimeMillis() + 4 * 3600 * 1000) {
                    // Reached only when that setting is on and the forecast expires more than four
                    // hours (14,400,000 ms) after now.
                    WeatherNotifier wn = new WeatherNotifier(context);
                    wn.notifyNextHours(location);
                }
            }

            if (listener != null) {
                listener.onForecastReady(forecast, true);
            }

        } catch (JSONException e) {
            if (listener != null) {
                // Si tenemos un forecast anterior expirado, lo pasamos
                if (previousForecast != null) {
                    previousForecast.removeExpiredDays();
                    listener.onForecastReady(previousForecast, false);
                } else {
                    listener.onForecastReady(null, false);
                }
            }
        }
    }
}
