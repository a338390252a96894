/*
 * Background job that checks whether a weather notification is due, then asks WorkScheduler to
 * enqueue its next run, so it keeps re-arming itself for as long as scheduleAssistant finds a
 * forecast to time it from.
 */
package notificaciones;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import utiles.DateTimeUtils;

public class AssistantWork extends Worker {

	private Context context;

	public AssistantWork(Context context, WorkerParameters params) {
		super(context, params);
		this.context = DateTimeUtils.applyLocale(context);
	}

	@NonNull
	@Override
	public Result doWork() {

		WeatherNotifier weatherNotifier = new WeatherNotifier(context);
		weatherNotifier.notifyIfNeeded();

		WorkScheduler.scheduleAssistant(context);

		return Result.success();
	}
}
