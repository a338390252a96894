/*
 * Per-location forecast listener that counts the owning worker's latch down once per result,
 * cached or not.
 */
package notificaciones;

import forecast.Forecast;
import forecast.ForecastListener;

class ForecastAlertsCallback implements ForecastListener {

	final ForecastAlertsWork work;

	ForecastAlertsCallback(ForecastAlertsWork work) {
		this.work = work;
	}

	@Override
	public void onForecastReady(Forecast forecast, boolean fromCache) {
		work.latch.countDown();
	}
}
