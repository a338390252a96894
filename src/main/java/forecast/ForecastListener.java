/*
 * Callback receiving a forecast, or null, and whether it came from a new response.
 */
package forecast;

public interface ForecastListener {
    void onForecastReady(Forecast forecast, boolean fresh);
}
