/*
 * Counts the owning worker's latch down once when the alert check reports completion.
 */
package notificaciones;

import alertas.AlertCallback;

class ForecastAlertsDoneListener implements AlertCallback {

	final ForecastAlertsWork work;

	ForecastAlertsDoneListener(ForecastAlertsWork work) {
		this.work = work;
	}

	@Override
	public void onComplete() {
		work.latch.countDown();
	}
}
