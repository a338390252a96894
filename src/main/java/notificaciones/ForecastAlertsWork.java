/*
 * Periodic job that refreshes forecasts for every visible saved location and runs the alert check,
 * then blocks for up to ten seconds until they report back. A CountDownLatch shared with
 * ForecastAlertsCallback and ForecastAlertsDoneListener tracks the outstanding calls.
 */
package notificaciones;

import alertas.AlertNotifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import forecast.ForecastManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localidad.LocationManager;
import localidad.SavedLocation;

import utiles.DateTimeUtils;

public class ForecastAlertsWork extends Worker {

	private Context context;
	/**
	 * Package-visible latch, created anew on each run that has locations.
	 */
	CountDownLatch latch;

	public ForecastAlertsWork(Context context, WorkerParameters params) {
		super(context, params);
		this.context = context;
	}

	@NonNull
	@Override
	public Result doWork() {
		Context contextApplied = DateTimeUtils.applyLocale(context);

		ForecastManager forecastManager = ForecastManager.getInstance(contextApplied);
		ArrayList<SavedLocation> savedLocations = LocationManager.getInstance(contextApplied).getVisible();

		if (savedLocations != null && !savedLocations.isEmpty()) {
			// One count per location fetch plus one for the alert check, e.g. three locations give
			// a count of 4.
			latch = new CountDownLatch(savedLocations.size() + 1);

			for (SavedLocation savedLocation : savedLocations) {
				forecastManager.fetchForecast(contextApplied, savedLocation, new ForecastAlertsCallback(this));
			}

			//Comprobar alertas
			AlertNotifier alertNotifier = new AlertNotifier(contextApplied);
			alertNotifier.checkAndFetch(new ForecastAlertsDoneListener(this));

			try {
				// The boolean result is ignored, so a timeout still ends in success; only an
				// interruption reports failure.
				latch.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return Result.failure();
			}
		}

		return Result.success();
	}

	@Override
	public void onStopped() {
	}
}
