/*
 * Builds the ongoing weather notification, always posted under id 33, for the location whose
 * tbarra id AppSettings held at construction. refreshNotification loads that location's forecast
 * and passes its name and alert zone to postNotification. postNotification always picks a small
 * icon named after the temperature. If isPostUpdate is set, it posts a plain text notification,
 * clears the flag and calls itself again after 5 seconds. Otherwise it builds a custom RemoteViews
 * layout with the weather icon, temperatures, update time, an optional alert-risk badge and
 * background colours. cancelNotification removes the notification by the same id.
 */
package aplicacion;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import alertas.AlertCache;
import alertas.AlertNotification;

import aplicacion.tiempo.R;

import config.AppSettings;
import config.PaisesControlador;
import config.UnitFormatter;

import forecast.DayForecast;
import forecast.Forecast;
import forecast.HourForecast;

import java.util.Timer;
import java.util.TimerTask;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import utiles.AppUtils;
import utiles.DateTimeUtils;
import utiles.SystemCompat;

public class MeteoNotificationBuilder {
    private Context appContext;
    private LocationManager localityStore;
    private MeteoID meteoId;
    private SystemCompat notifHelper;
    private UnitFormatter settings;

    public MeteoNotificationBuilder(Context context) {
        appContext = DateTimeUtils.applyLocale(context);
        localityStore = LocationManager.getInstance(appContext);
        // Read once, so a later change of the selected location is not seen by this instance.
        meteoId = AppSettings.getInstance(appContext).getTbarraId();
        notifHelper = SystemCompat.getInstance(appContext);
        settings = UnitFormatter.getInstance(context);
    }

    /**
     * str is the place name, i is the alert zone id (0 or less means no badge), and forecast
     * supplies today's and the current hour's values.
     */
    final void postNotification(String str, int i, Forecast forecast) {
        Resources resources = appContext.getResources();
        DayForecast dayForecast = forecast.getToday();
        HourForecast currentHour = forecast.getCurrentHour();
        // Without a today entry and a current hour, nothing is posted.
        if (dayForecast != null && currentHour != null) {
            // Converted to the user's unit before the icon is chosen, so the icon shows the number
            // the user sees.
            int temperature = settings.getTemperature(currentHour.getTemperature());
            // Icon drawables are named after the temperature, limited to -29..120
            String valueOf = temperature < -29 ? "minus_29" : temperature > 120 ? "120" : temperature >= 0 ? String.valueOf(temperature) : "minus_" + (temperature * -1);
            String format = ZonedDateTime.ofInstant(Instant.now(), ZoneId.systemDefault()).format(DateTimeUtils.getInstance().getTimeFormatter(appContext));
            // getIdentifier returns 0 when no drawable has that name.
            int identifier2 = resources.getIdentifier("temperatura_" + valueOf, "drawable", appContext.getPackageName());
            Intent intent = new Intent(appContext, InicialActivity.class);
            Bundle bundle = new Bundle();
            // Tapping opens InicialActivity with these extras. TaskStackBuilder adds its parent
            // stack so Back goes up through the app.
            bundle.putBoolean("not_tbarra", true);
            bundle.putSerializable("meteo_id", meteoId);
            intent.putExtras(bundle);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(appContext);
            taskStackBuilder.addNextIntentWithParentStack(intent);
            AppSettings appSettings = AppSettings.getInstance(appContext);
            // This branch posts a text-only notification, then re-runs this method to replace it
            // with the custom layout.
            if (appSettings.isPostUpdate()) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, notificaciones.NotificationChannels.getTbarraChannelId());
                builder.setContentTitle(settings.formatTemperatureGusts(currentHour.getTemperature()) + "    " + settings.formatTemperatureGusts(dayForecast.getMaxTemp()) + " / " + settings.formatTemperatureGusts(dayForecast.getMinTemp()));
                builder.setContentText(currentHour.getDescription(resources) + " - " + str);
                builder.setSmallIcon(identifier2);
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 33, so
                // the tap always carries the current extras.
                builder.setContentIntent(taskStackBuilder.getPendingIntent(33, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                builder.setAutoCancel(false);
                builder.setOngoing(true);
                NotificationManager notificationManager2 = (NotificationManager) appContext.getSystemService("notification");
                if (notificationManager2 != null) {
                    Notification notification2 = builder.build();
                    // Some devices need an extra flag from the compat helper before the
                    // notification is posted.
                    if (notifHelper.isXiaomi()) {
                        notifHelper.applyMiuiFlag(notification2);
                    }
                    notificationManager2.notify(33, notification2);
                }
                // The flag is cleared before the re-run is scheduled, so the second call takes the
                // RemoteViews branch and replaces notification 33.
                appSettings.setPostUpdate(false);
                final String str2 = str;
                final int alertZoneId = i;
                final Forecast forecast2 = forecast;
                // The task cancels its own Timer when it runs, so the timer thread stops after one
                // run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        MeteoNotificationBuilder.this.postNotification(str2, alertZoneId, forecast2);
                    }
                }, 5000L);
                return;
            }
            RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.tbarra);
            VectorDrawableCompat icon = VectorDrawableCompat.create(resources, currentHour.getIconForNow(), null);
            if (icon != null) {
                // Drawn into a 100x100 bitmap for RemoteViews; if the drawable cannot be created,
                // the view keeps its layout default.
                remoteViews.setImageViewBitmap(R.id.tb_simbolo, AppUtils.drawableToBitmap(icon, 100, 100));
            }
            remoteViews.setTextViewText(R.id.tb_temp, settings.formatTemperatureGusts(currentHour.getTemperature()));
            remoteViews.setTextViewText(R.id.tb_max_min, settings.formatTemperatureGusts(dayForecast.getMaxTemp()) + " / " + settings.formatTemperatureGusts(dayForecast.getMinTemp()));
            remoteViews.setTextViewText(R.id.tb_localidad, str);
            remoteViews.setTextViewText(R.id.tb_updated, resources.getString(R.string.last_update) + ": " + format);
            remoteViews.setImageViewBitmap(R.id.logo, AppUtils.drawableToBitmapDp(VectorDrawableCompat.create(resources, R.drawable.obvavia_azul, null), 69, 8, resources));
            PaisesControlador instance = PaisesControlador.getInstance(appContext);
            // A badge needs a positive zone id, a country with alerts, and a cached alert with
            // count > 0 and risk > 0, updated less than 3600000 ms (one hour) ago. Example: count
            // 2, risk 3, updated 59 minutes ago shows the riesgo_3 badge and the alertas_ahora
            // text with 2.
            if (i > 0 && instance.getSelectedCountry().hasAlerts()) {
                AlertNotification alert = AlertCache.getInstance(appContext).getAlert(i);
                if (alert != null) {
                    int risk = alert.getRisk();
                    if (alert.getCount() > 0 && risk > 0 && System.currentTimeMillis() - alert.getLastUpdate() < 3600000L) {
                        Drawable drawable;
                        // A risk outside 1 to 3 leaves drawable null, which falls back to the
                        // weather description.
                        if (risk == 1) {
                            VectorDrawableCompat riskIcon = VectorDrawableCompat.create(resources, R.drawable.riesgo_1, null);
                            if (riskIcon != null) {
                                drawable = riskIcon.getCurrent();
                            } else {
                                drawable = null;
                            }
                        } else if (risk == 2) {
                            VectorDrawableCompat riskIcon = VectorDrawableCompat.create(resources, R.drawable.riesgo_2, null);
                            if (riskIcon != null) {
                                drawable = riskIcon.getCurrent();
                            } else {
                                drawable = null;
                            }
                        } else if (risk == 3) {
                            VectorDrawableCompat riskIcon = VectorDrawableCompat.create(resources, R.drawable.riesgo_3, null);
                            if (riskIcon != null) {
                                drawable = riskIcon.getCurrent();
                            } else {
                                drawable = null;
                            }
                        } else {
                            drawable = null;
                        }
                        if (drawable != null) {
                            remoteViews.setImageViewBitmap(R.id.alert_level, AppUtils.drawableToBitmap(drawable, 30, 30));
                            remoteViews.setViewVisibility(R.id.alert_level, View.VISIBLE);
                            // A single alert uses a fixed string; more alerts fill in the count in
                            // the format string.
                            if (alert.getCount() == 1) {
                                remoteViews.setTextViewText(R.id.tb_descripcion, resources.getString(R.string.alerta_ahora));
                            } else {
                                remoteViews.setTextViewText(R.id.tb_descripcion, String.format(resources.getString(R.string.alertas_ahora), Integer.valueOf(alert.getCount())));
                            }
                        } else {
                            remoteViews.setTextViewText(R.id.tb_descripcion, currentHour.getDescription(resources));
                            remoteViews.setViewVisibility(R.id.alert_level, View.GONE);
                        }
                    } else {
                        remoteViews.setTextViewText(R.id.tb_descripcion, currentHour.getDescription(resources));
                        remoteViews.setViewVisibility(R.id.alert_level, View.GONE);
                    }
                } else {
                    remoteViews.setTextViewText(R.id.tb_descripcion, currentHour.getDescription(resources));
                    remoteViews.setViewVisibility(R.id.alert_level, View.GONE);
                }
            } else {
                remoteViews.setTextViewText(R.id.tb_descripcion, currentHour.getDescription(resources));
                remoteViews.setViewVisibility(R.id.alert_level, View.GONE);
            }
            // Same request code and flags as the text branch, so both branches share one
            // PendingIntent slot.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(33, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder e = new NotificationCompat.Builder(appContext, notificaciones.NotificationChannels.getTbarraChannelId());
            e.setContentIntent(pendingIntent);
            e.setContent(remoteViews);
            e.setSmallIcon(identifier2);
            e.setAutoCancel(false);
            e.setOngoing(true);
            // From API 21 the full content is allowed on the lock screen.
            if (Build.VERSION.SDK_INT >= 21) {
                e.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }
            // The vendor check forces a white background. On API 28 and lower, system night mode
            // picks dark or light colours. On newer versions, the layout's own colours remain.
            if (notifHelper.isHuawei()) {
                remoteViews.setInt(R.id.fondo, "setBackgroundColor", Color.WHITE);
            } else if (Build.VERSION.SDK_INT <= 28) {
                if (((UiModeManager) appContext.getSystemService("uimode")).getNightMode() == UiModeManager.MODE_NIGHT_YES) {
                    remoteViews.setInt(R.id.fondo, "setBackgroundColor", Color.parseColor("#242424"));
                    int textColor = Color.parseColor("#d2d2d2");
                    remoteViews.setTextColor(R.id.tb_temp, textColor);
                    remoteViews.setTextColor(R.id.tb_max_min, textColor);
                    remoteViews.setTextColor(R.id.tb_localidad, textColor);
                    remoteViews.setTextColor(R.id.tb_updated, textColor);
                    remoteViews.setTextColor(R.id.tb_descripcion, textColor);
                } else {
                    remoteViews.setInt(R.id.fondo, "setBackgroundColor", Color.WHITE);
                    remoteViews.setTextColor(R.id.tb_temp, Color.BLACK);
                    remoteViews.setTextColor(R.id.tb_max_min, Color.BLACK);
                    remoteViews.setTextColor(R.id.tb_localidad, Color.BLACK);
                    remoteViews.setTextColor(R.id.tb_updated, Color.BLACK);
                    remoteViews.setTextColor(R.id.tb_descripcion, Color.BLACK);
                }
            }
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService("notification");
            if (notificationManager != null) {
                Notification notification = e.build();
                if (notifHelper.isXiaomi()) {
                    notifHelper.applyMiuiFlag(notification);
                }
                // Reusing id 33 replaces any earlier notification instead of adding another.
                notificationManager.notify(33, notification);
            }
        }
    }

    /**
     * Does nothing when the location is missing or its forecast is null or has no days.
     */
    public void refreshNotification() {
        SavedLocation location = localityStore.getLocation(meteoId);
        if (location != null) {
            Forecast forecastData = location.getForecastData();
            if (forecastData != null && !forecastData.getDays().isEmpty()) {
                postNotification(location.getName(), location.getAlertZone().getAlertId(), forecastData);
            }
        }
    }

    /**
     * Cancels by the same id 33 that postNotification uses.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancel(33);
        }
    }
}
