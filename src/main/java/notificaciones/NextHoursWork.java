/*
 * One-off job that rebuilds a NoticeHIT from the integer fields WorkScheduler.scheduleNextHours
 * packs into its input data and shows it through WeatherNotifier.
 */
package notificaciones;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import localidad.MeteoID;

import utiles.DateTimeUtils;

public class NextHoursWork extends Worker {

	private Context context;
	private Data inputData;

	public NextHoursWork(Context context, WorkerParameters params) {
		super(context, params);
		this.context = DateTimeUtils.applyLocale(context);
		this.inputData = params.getInputData();
	}

	@NonNull
	@Override
	public Result doWork() {

		if (inputData != null) {

			// -1 marks a missing key; both the type and the period must be present before anything
			// is shown, otherwise the job just reports success.
			int tipoValue = inputData.getInt("tipo", -1);
			int tempValue = inputData.getInt("temp", -1);

			if (tipoValue > -1 && tempValue > -1) {

				// fromValue indexes the enum's values array, so a number outside its range throws
				// here.
				NoticeType type = NoticeType.fromValue(tipoValue);
				NoticeTemp temp = NoticeTemp.fromValue(tempValue);
				MeteoID meteoID = new MeteoID(inputData.getInt("obvavia", 0), inputData.getInt("geoname", 0));
				int wind = inputData.getInt("wind", 0);
				int uv = inputData.getInt("uv", 0);

				NoticeHIT noticeHIT = new NoticeHIT(meteoID, type, temp, wind, uv);

				WeatherNotifier weatherNotifier = new WeatherNotifier(context);
				weatherNotifier.showHitNotification(noticeHIT);
			}
		}

		return Result.success();
	}
}
