package notificaciones;

import android.content.Context;

import aplicacion.MeteoNotificationBuilder;

import config.AppSettings;

import forecast.Forecast;
import forecast.ForecastListener;

import java.util.ArrayList;

import localidad.SavedLocation;

import widgets.WidgetUpdater;

/**
 * Counts the forecasts refreshed after an update. Once every location has reported, the widgets
 * and, when it is on, the status-bar notification are redrawn with the new forecasts.
 */
class ForecastRefreshCallback implements ForecastListener {

	final UpdateBroadCastReceiver receiver;
	final ArrayList<SavedLocation> locations;
	final Context context;
	final AppSettings appSettings;

	ForecastRefreshCallback(UpdateBroadCastReceiver receiver, ArrayList<SavedLocation> locations, Context context, AppSettings appSettings) {
		this.receiver = receiver;
		this.locations = locations;
		this.context = context;
		this.appSettings = appSettings;
	}

	@Override
	public void onForecastReady(Forecast forecast, boolean fresh) {
		receiver.pendingCount++;

		if (receiver.pendingCount == locations.size()) {
			WidgetUpdater widgetUpdater = new WidgetUpdater(context);
			widgetUpdater.updateAllWidgets();

			if (appSettings.isTbarraActivo()) {
				MeteoNotificationBuilder builder = new MeteoNotificationBuilder(context);
				builder.refreshNotification();
			}
		}
	}
}
