/*
 * Periodic refresh job that starts up to two asynchronous tasks, a news image load when a news
 * widget exists and a location request when the live icon setting is on, waits for them up to
 * fifteen seconds on a shared latch, then redraws all widgets and, if the bar notification setting
 * is on, rebuilds that notification.
 */
package notificaciones;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import aplicacion.MeteoNotificationBuilder;

import config.AppSettings;

import locationlookup.LocationFinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import utiles.DateTimeUtils;

import widgets.NewsImageCache;
import widgets.WidgetRepository;
import widgets.WidgetUpdater;

public class RefreshWork extends Worker {

	private Context context;
	/**
	 * Package-visible latch sized to the number of tasks started this run.
	 */
	CountDownLatch latch;

	public RefreshWork(Context context, WorkerParameters params) {
		super(context, params);
		this.context = DateTimeUtils.applyLocale(context);
	}

	@NonNull
	@Override
	public Result doWork() {
		AppSettings appSettings = AppSettings.getInstance(context);

		//Widget noticias
		int tasks;
		boolean hasNoticiasWidget = WidgetRepository.getInstance(context).hasNewsWidget();
		boolean mostrarIcono = appSettings.isLiveActivo();

		tasks = hasNoticiasWidget ? 1 : 0;
		tasks = mostrarIcono ? tasks + 1 : tasks;

		// A count of 0, with neither task started, makes the await below return at once.
		latch = new CountDownLatch(tasks);

		if (hasNoticiasWidget) {
			NewsImageCache.getInstance().loadNewsImage(context, new NewsImageCallback(this));
		}

		//Loc & icono
		if (mostrarIcono) {
			LocationFinder locationFinder = new LocationFinder(context);
			locationFinder.requestLocation(new LocationCallback(this));
		}

		//Esperar hasta que tareas terminen
		try {
			// Timeout and interruption both fall through, so widgets are updated with whatever
			// data is ready.
			latch.await(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			//No hacer nada, seguir con el trabajo
		}

		//Actualizar widgets
		WidgetUpdater widgetUpdater = new WidgetUpdater(context);
		widgetUpdater.updateAllWidgets();

		//Actualizar icono
		if (appSettings.isTbarraActivo()) {
			MeteoNotificationBuilder builder = new MeteoNotificationBuilder(context);
			builder.refreshNotification();
		}

		return Result.success();
	}

	@Override
	public void onStopped() {
	}
}
