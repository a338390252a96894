/*
 * Central scheduling for the package's WorkManager jobs, each enqueued under a unique name so
 * repeated calls replace or keep one pending instance instead of stacking copies. rescheduleAll
 * refreshes visible UI and arms the periodic refresh and alert jobs plus the sunset assistant;
 * AssistantWork calls scheduleAssistant again after each run, and scheduleNextHours and
 * cancelNextHours share a per-location name scheme.
 */
package notificaciones;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import aplicacion.MeteoNotificationBuilder;

import config.AppSettings;

import forecast.DayForecast;
import forecast.Forecast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import utiles.DateTimeUtils;

import widgets.WidgetRepository;
import widgets.WidgetUpdater;

public class WorkScheduler {

	public static void scheduleRefresh(Context context, ExistingPeriodicWorkPolicy policy) {
		// Interval in milliseconds from settings; WorkManager raises periodic intervals below its
		// fifteen-minute minimum to that minimum.
		long repeticion = AppSettings.getInstance(context).getTiempoActualizacion();

		Constraints.Builder constraintsBuilder = new Constraints.Builder();
		constraintsBuilder.setRequiredNetworkType(NetworkType.NOT_REQUIRED);
		Constraints constraints = constraintsBuilder.build();

		PeriodicWorkRequest refreshWork = new PeriodicWorkRequest.Builder(RefreshWork.class, repeticion, TimeUnit.MILLISECONDS).setConstraints(constraints).build();
		// The caller's policy decides whether an existing schedule is kept or replaced;
		// rescheduleAll passes KEEP so the running period is not restarted.
		WorkManager.getInstance(context).enqueueUniquePeriodicWork("RefreshWork", policy, refreshWork);
	}

	public static void cancelAssistant(Context context) {
		WorkManager.getInstance(context).cancelUniqueWork("AssistantWork");
	}

	public static void scheduleAssistant(Context context) {
		// Only the first visible location's forecast times the assistant; without a forecast or
		// today's data nothing is enqueued.
		ArrayList<SavedLocation> locations = LocationManager.getInstance(context).getVisible();

		if (!locations.isEmpty()) {
			SavedLocation savedLocation = locations.get(0);
			Forecast forecast = savedLocation.getForecastData();

			if (forecast != null) {

				DayForecast today = forecast.getToday();

				if (today != null) {

					long sunsetMillis = today.getLastLight();
					Instant sunsetInstant = Instant.ofEpochMilli(sunsetMillis);
					ZoneId zone = ZoneId.systemDefault();

					// A last-light of 0 is treated as missing and replaced by 19:00 today in the
					// device zone; at 20:00 that target has passed, so the job lands at 19:15
					// tomorrow.
					if (sunsetMillis == 0) {
						LocalDate date = LocalDate.now(zone);
						LocalTime time = LocalTime.of(19, 0);
						LocalDateTime localDateTime = LocalDateTime.of(date, time);
						sunsetInstant = ZonedDateTime.of(localDateTime, zone).toInstant();
					}

					long futureWork;

					// Until 15 minutes after sunset the run is at that time, e.g. sunset 20:30 gives
					// 20:45 today. After that it is 24 h 15 min later, giving 20:45 tomorrow.
					if (System.currentTimeMillis() > sunsetInstant.plusMillis(15 * 60 * 1000).toEpochMilli()) {
						futureWork = sunsetInstant.plusMillis(87300000L).toEpochMilli();//En 24h 15 min.
					} else {
						futureWork = sunsetInstant.plusMillis(15 * 60 * 1000).toEpochMilli();//en 15 min.
					}

					// The delay is measured from now; REPLACE below drops any assistant run
					// already pending, so only the newest target stays queued.
					long repeticion = futureWork - System.currentTimeMillis();

					Constraints.Builder constraintsBuilder = new Constraints.Builder();
					constraintsBuilder.setRequiredNetworkType(NetworkType.NOT_REQUIRED);
					Constraints constraints = constraintsBuilder.build();

					OneTimeWorkRequest assistant = new OneTimeWorkRequest.Builder(AssistantWork.class)
							.setInitialDelay(repeticion, TimeUnit.MILLISECONDS)
							.setConstraints(constraints)
							.build();

					WorkManager.getInstance(context).enqueueUniqueWork("AssistantWork", ExistingWorkPolicy.REPLACE, assistant);
				}
			}
		}
	}

	/**
	 * Packs the notice into int keys that NextHoursWork reads back by the same names, and delays
	 * the job until the given epoch-millisecond time.
	 */
	static void scheduleNextHours(Context context, NoticeHIT noticeHIT, long time) {
		Data.Builder dataBuilder = new Data.Builder();
		dataBuilder.putInt("tipo", noticeHIT.getType().getValue());
		dataBuilder.putInt("temp", noticeHIT.getTemp().getValue());
		dataBuilder.putInt("wind", noticeHIT.getWind());
		dataBuilder.putInt("uv", noticeHIT.getUv());
		dataBuilder.putInt("obvavia", noticeHIT.getMeteoID().getObvavia());
		dataBuilder.putInt("geoname", noticeHIT.getMeteoID().getGeoname());

		Data inputData = dataBuilder.build();

		MeteoID meteoID = noticeHIT.getMeteoID();
		// One unique name per location: geoname with suffix G for geo-only IDs, otherwise obvavia
		// with suffix M, e.g. geoname 123 gives "NHW123G"; cancelNextHours must build the same
		// string.
		String workTag = meteoID.isGeoOnly() ? "NHW" + meteoID.getGeoname() + "G" : "NHW" + meteoID.getObvavia() + "M";

		Constraints.Builder constraintsBuilder = new Constraints.Builder();
		constraintsBuilder.setRequiredNetworkType(NetworkType.NOT_REQUIRED);
		Constraints constraints = constraintsBuilder.build();

		long repeticion = time - System.currentTimeMillis();

		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NextHoursWork.class)
				.setInitialDelay(repeticion, TimeUnit.MILLISECONDS)
				.setConstraints(constraints)
				.setInputData(inputData)
				.build();

		// REPLACE keeps at most one pending next-hours notice per location, the latest one
		// scheduled.
		WorkManager.getInstance(context).enqueueUniqueWork(workTag, ExistingWorkPolicy.REPLACE, workRequest);
	}

	public static void cancelNextHours(Context context, MeteoID meteoID) {
		// Must match the name built in scheduleNextHours or the cancel misses the job.
		String workTag = meteoID.isGeoOnly() ? "NHW" + meteoID.getGeoname() + "G" : "NHW" + meteoID.getObvavia() + "M";
		WorkManager.getInstance(context).cancelUniqueWork(workTag);
	}

	/**
	 * Runs every 30 minutes only with a network connection; KEEP leaves an existing schedule and
	 * its timing untouched.
	 */
	private static void scheduleForecastAlerts(Context context) {
		Constraints.Builder constraintsBuilder = new Constraints.Builder();
		constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
		Constraints constraints = constraintsBuilder.build();

		PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(ForecastAlertsWork.class, 30, TimeUnit.MINUTES)
				.setConstraints(constraints)
				.build();

		WorkManager.getInstance(context).enqueueUniquePeriodicWork("ForecastAlertsWork", ExistingPeriodicWorkPolicy.KEEP, work);
	}

	public static void rescheduleAll(Context context, boolean actualizarIconoBarra) {
		Context appliedContext = DateTimeUtils.applyLocale(context);
		AppSettings settings = AppSettings.getInstance(appliedContext);
		boolean tbarraActivo = settings.isTbarraActivo();

		// The bar notification is rebuilt only when the caller asks for it and the setting is on.
		if (actualizarIconoBarra && tbarraActivo) {
			MeteoNotificationBuilder notificationBuilder = new MeteoNotificationBuilder(appliedContext);
			notificationBuilder.refreshNotification();
		}

		//Refrescar widgets
		if (WidgetRepository.getInstance(appliedContext).hasWidgets()) {
			WidgetUpdater widgetUpdater = new WidgetUpdater(appliedContext);
			widgetUpdater.updateAllWidgets();
		}

		//Programar alertas
		scheduleForecastAlerts(appliedContext);

		//Programar actualización
		scheduleRefresh(appliedContext, ExistingPeriodicWorkPolicy.KEEP);

		//Programar asistente
		LocationManager locationManager = LocationManager.getInstance(appliedContext);
		int saved = locationManager.size();
		// The assistant needs its setting on and at least one saved location; scheduleAssistant
		// itself then reads only visible locations.
		if (settings.isAvisoAsistente() && saved > 0) {
			WorkScheduler.scheduleAssistant(appliedContext);
		}
	}
}
