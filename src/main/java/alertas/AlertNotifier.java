/*
 * Decides when to fetch weather alerts for the saved locations and builds the single custom
 * notification that summarizes them. checkAndFetch is the entry point for the notification path:
 * it checks the settings, the selected country, airplane mode, the time since the app was last
 * opened and whether a notification was already shown today, and then starts an AlertTask only
 * inside a daylight window clamped from the first visible location's sunrise and sunset.
 * requestUpdate is a separate, throttled path that stores a MaxRiskListener for AlertTask to
 * report to, or replays the cached badge value. showAlertNotification records today's day-of-year,
 * which checkAndFetch reads to avoid a second fetch the same day.
 */
package alertas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.InicialActivity;
import aplicacion.tiempo.R;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;

import forecast.DayForecast;
import forecast.Forecast;

import java.util.ArrayList;

import localidad.AlertZone;
import localidad.LocationManager;
import localidad.SavedLocation;

import notificaciones.DiscardNotifBroadcastReceiver;
import notificaciones.NotificationChannels;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import utiles.AppUtils;
import utiles.DateTimeUtils;
import utiles.SystemCompat;
import widgets.WidgetRepository;

public class AlertNotifier {
    /**
     * 1,800,000 ms is 30 minutes; requestUpdate and checkAndFetch share it as their minimum gap
     * between refreshes.
     */
    private final long refreshIntervalMillis = 1800000L; // 30 minutos
    private Context context;
    private LocationManager locationStore;
    private AppSettings preferences;
    private SystemCompat notificationHelper;
    /**
     * Assigned only by requestUpdate and null before that, so notifyListener does nothing and
     * refreshAlerts would hand null to AlertTask until requestUpdate has run.
     */
    private MaxRiskListener listener;

    public AlertNotifier(final Context context) {
        // The constructor keeps the context returned by DateTimeUtils.applyLocale, not the
        // argument, and all three singletons below are obtained from it.
        this.context = DateTimeUtils.applyLocale(context);
        locationStore = LocationManager.getInstance(this.context);
        preferences = AppSettings.getInstance(this.context);
        notificationHelper = SystemCompat.getInstance(this.context);
    }

    private void fetchTodayAlerts(final AlertCallback callback) {
        // Passes true to getAlertIds, while the other two fetch paths pass false.
        final ArrayList<Integer> ids = LocationManager.getInstance(context).getAlertIds(true);
        if (!ids.isEmpty()) {
            new AlertTask(context, ids, new NotificationCallbackAdapter(this, callback)).execute();
        } else {
            // With no ids, no task starts and the callback completes at once; checkAndFetch has
            // already marked this as fetched, so its widget fallback is skipped.
            callback.onComplete();
        }
    }

    private void fetchAllAlerts(final AlertCallback callback) {
        final ArrayList<Integer> ids = LocationManager.getInstance(context).getAlertIds(false);
        // Unlike fetchTodayAlerts, there is no empty check: the task runs even when the id list is
        // empty.
        new AlertTask(context, ids, new UpdateCallbackAdapter(this, callback)).execute();
    }

    public void requestUpdate(final MaxRiskListener listener) {
        this.listener = listener;
        // Strictly greater than 30 minutes: a last update at 10:00 and a call at 10:20 gives
        // 1,200,000 ms, so the cached badge is replayed, while at 10:31 a refresh starts; the
        // timestamp is saved as soon as execute() returns, not when the task finishes.
        if (System.currentTimeMillis() - preferences.getAlertLastUpdate() > refreshIntervalMillis) {
            // The badge is reset to 0 before the task starts, so a later call inside the 30-minute
            // window replays 0 until the stored value is updated again.
            preferences.setMenuAlertBadge(0);
            refreshAlerts();
            preferences.setAlertLastUpdate(System.currentTimeMillis());
        } else {
            notifyListener(preferences.getMenuAlertBadge());
        }
    }

    private void notifyListener(final int risk) {
        if (listener != null) {
            listener.onMaxRisk(risk);
        }
    }

    public void showAlertNotification(
        final ArrayList<AlertNotification> alerts,
        final int alertCount,
        final int maxRisk
    ) {
        // An empty list returns before setAlertLastDay runs, so checkAndFetch may fetch again the
        // same day.
        if (alerts.isEmpty()) return;

        // Deleting a zone after its province is appended means a repeated id adds the province
        // only once, and ids without a zone add nothing; for ids [5, 5, 9] with zones for 5 and 9,
        // the subtext reads "P5. P9. ".
        final SparseArray<AlertZone> alertZones = locationStore.getAlertZones();
        final Resources resources = context.getResources();

        // Construir título
        String title = (alertCount > 1)
            ? String.format(resources.getString(R.string.varias_alertas_hoy), alertCount)
            : resources.getString(R.string.una_alerta_hoy);

        // Construir texto con provincias
        final StringBuilder subtextBuilder = new StringBuilder();
        for (int i = 0; i < alerts.size(); i++) {
            final AlertNotification alert = alerts.get(i);
            final AlertZone zone = alertZones.get(alert.getId());
            if (zone != null) {
                subtextBuilder.append(zone.getProvince()).append(". ");
                alertZones.delete(alert.getId());
            }
        }
        final String subtext = subtextBuilder.toString();

        // Intent principal
        final Intent intent = new Intent(context, InicialActivity.class);
        intent.putExtra("notificacion_alertas", true);
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the tap
        // always carries the current extra.
        final PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Intent de descarte (swipe)
        final Intent deleteIntent = new Intent(context, DiscardNotifBroadcastReceiver.class);
        deleteIntent.setAction("notification_cancelled");
        deleteIntent.putExtra("type", "notificacion_alertas");
        // The dismiss broadcast uses request code 666, the same number as the notification id; the
        // "type" extra tells the receiver which notification was swiped away.
        final PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
            context, 666, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // RemoteViews
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notificacion);
        remoteViews.setTextViewText(R.id.boton_falso, resources.getString(R.string.ver_mas));
        remoteViews.setTextViewText(R.id.texto, title);
        remoteViews.setTextViewText(R.id.subtexto, subtext);
        remoteViews.setViewVisibility(R.id.img_background, View.GONE);

        final VectorDrawableCompat logo = VectorDrawableCompat.create(resources, R.drawable.obvavia_azul, null);
        if (logo != null) {
            final Bitmap bitmap = AppUtils.drawableToBitmapDp(logo, 69, 8, resources);
            remoteViews.setImageViewBitmap(R.id.logo, bitmap);
        }

        VectorDrawableCompat drawable;
        // Only maxRisk values 1 to 3 get their own icon and label; 0, negatives and anything above
        // 3 fall to the risk_0 pair.
        switch (maxRisk) {
            case 1:
                drawable = VectorDrawableCompat.create(resources, R.drawable.riesgo_1, null);
                remoteViews.setTextViewText(R.id.location, resources.getString(R.string.riesgo1));
                break;
            case 2:
                drawable = VectorDrawableCompat.create(resources, R.drawable.riesgo_2, null);
                remoteViews.setTextViewText(R.id.location, resources.getString(R.string.riesgo2));
                break;
            case 3:
                drawable = VectorDrawableCompat.create(resources, R.drawable.riesgo_3, null);
                remoteViews.setTextViewText(R.id.location, resources.getString(R.string.riesgo3));
                break;
            default:
                drawable = VectorDrawableCompat.create(resources, R.drawable.riesgo_0, null);
                remoteViews.setTextViewText(R.id.location, resources.getString(R.string.riesgo0));
        }
        if (drawable != null) {
            final Bitmap iconBitmap = AppUtils.drawableToBitmapDp(drawable, 32, 32, resources);
            remoteViews.setImageViewBitmap(R.id.img_notif, iconBitmap);
        }

        // Colores según modo
        if (notificationHelper.isHuawei()) {
            remoteViews.setInt(R.id.fondo, "setBackgroundColor", Color.WHITE);
        } else if (Build.VERSION.SDK_INT <= 28) {
            final UiModeManager uiModeManager = (UiModeManager) context.getSystemService("uimode");
            if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
                remoteViews.setInt(R.id.fondo, "setBackgroundColor", Color.parseColor("#242424"));
                final int whiteHex = Color.parseColor("#d2d2d2");
                remoteViews.setTextColor(R.id.location, whiteHex);
                remoteViews.setTextColor(R.id.texto, whiteHex);
                remoteViews.setTextColor(R.id.subtexto, whiteHex);
            } else {
                remoteViews.setInt(R.id.fondo, "setBackgroundColor", Color.WHITE);
                remoteViews.setTextColor(R.id.location, Color.BLACK);
                remoteViews.setTextColor(R.id.texto, Color.BLACK);
                remoteViews.setTextColor(R.id.subtexto, Color.BLACK);
            }
        }

        // Construir notificación
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getChannelId());
        builder.setContent(remoteViews);
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(deletePendingIntent);
        // API 23 and above use the white alert icon, older versions the red PNG.
        if (Build.VERSION.SDK_INT >= 23) {
            builder.setSmallIcon(R.drawable.alertas_blanca);
        } else {
            builder.setSmallIcon(R.drawable.alerta_roja_png);
        }

        // Defaults depend on the ringer mode and the two user preferences; if the AudioManager is
        // null or the mode is none of the three cases, setDefaults is never called.
        final AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        if (audioManager != null) {
            switch (audioManager.getRingerMode()) {
                // Silent mode allows only lights, whatever the preferences say.
                case AudioManager.RINGER_MODE_SILENT:
                    builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    if (preferences.isVibracionNotif()) {
                        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                    } else {
                        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                    }
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    // In normal mode, sound and vibration on gives ALL, vibration only gives
                    // VIBRATE, sound only gives SOUND, and neither gives LIGHTS.
                    if (preferences.isSonidoNotif() && preferences.isVibracionNotif()) {
                        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    } else if (!preferences.isSonidoNotif() && preferences.isVibracionNotif()) {
                        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                    } else if (preferences.isSonidoNotif() && !preferences.isVibracionNotif()) {
                        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                    } else {
                        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                    }
                    break;
            }
        }
        builder.setAutoCancel(true);

        final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService("notification");
        if (notificationManager != null) {
            final Notification notification = builder.build();
            // The MIUI flag is applied to the built Notification object, so it must come after
            // build() and before notify().
            if (notificationHelper.isXiaomi()) {
                notificationHelper.applyMiuiFlag(notification);
            }
            // The fixed id 666 makes each new alert notification replace the previous one rather
            // than stack.
            notificationManager.notify(666, notification);
        }

        // Guardar último día de notificación
        final ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        // checkAndFetch compares this stored day-of-year with today's to skip a second
        // notification.
        preferences.setAlertLastDay(now.getDayOfYear());
    }

    private void refreshAlerts() {
        final ArrayList<Integer> ids = LocationManager.getInstance(context).getAlertIds(false);
        // Hands the listener field straight to AlertTask; requestUpdate assigns it before calling
        // here.
        new AlertTask(context, ids, listener).execute();
    }

    public void checkAndFetch(final AlertCallback callback) {
        boolean fetched = false;
        // Only the first visible location's forecast is used for the sunrise and sunset window.
        final ArrayList<SavedLocation> savedLocations = locationStore.getVisible();
        final Locality country = PaisesControlador.getInstance(context).getSelectedCountry();

        // All four must hold: alert notifications are enabled, the country has alerts,
        // airplane mode is off, and at least 30 minutes have passed since getLastTimeOpen.
        if (preferences.isNotificacionAlertas()
            && country.hasAlerts()
            && !AppUtils.isAirplaneModeOn(context)
            && System.currentTimeMillis() - preferences.getLastTimeOpen() >= refreshIntervalMillis
        ) {
            final ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
            int dayOfYear = now.getDayOfYear();

            // Skipped when the stored last alert day equals today or there are no visible
            // locations; in both cases fetched stays false.
            if (preferences.getAlertLastDay() != dayOfYear
                && !savedLocations.isEmpty()
            ) {
                final Forecast forecast = savedLocations.get(0).getForecastData();
                if (forecast != null) {
                    final DayForecast today = forecast.getToday();
                    if (today != null) {
                        // Hora de comienzo mínima: amanecer o 07:15
                        final LocalTime defaultMorning = LocalTime.of(7, 15);
                        final Instant minStart = LocalDateTime
                            .of(LocalDate.now(), defaultMorning)
                            .atZone(ZoneId.systemDefault())
                            .toInstant();
                        final LocalTime maxMorning = LocalTime.of(11, 0);
                        final Instant maxAllowedStart = LocalDateTime
                            .of(LocalDate.now(), maxMorning)
                            .atZone(ZoneId.systemDefault())
                            .toInstant();
                        long sunriseMillis = today.getSunrise();
                        Instant finalStart = Instant.ofEpochMilli(sunriseMillis);
                        // The start is clamped to the range 07:15 to 11:00 today, and a sunrise of
                        // 0 counts as missing; for example, sunrise 06:40 becomes 07:15, 08:05
                        // stays, and 11:30 becomes 11:00.
                        if (sunriseMillis == 0 || finalStart.toEpochMilli() < minStart.toEpochMilli()) {
                            finalStart = minStart;
                        } else if (finalStart.toEpochMilli() > maxAllowedStart.toEpochMilli()) {
                            finalStart = maxAllowedStart;
                        }

                        // Hora de fin máxima: atardecer o 19:00–23:00
                        final LocalTime defaultEvening = LocalTime.of(19, 0);
                        final Instant minEnd = LocalDateTime
                            .of(LocalDate.now(), defaultEvening)
                            .atZone(ZoneId.systemDefault())
                            .toInstant();
                        final LocalTime maxEvening = LocalTime.of(23, 0);
                        final Instant maxAllowedEnd = LocalDateTime
                            .of(LocalDate.now(), maxEvening)
                            .atZone(ZoneId.systemDefault())
                            .toInstant();
                        long sunsetMillis = today.getSunset();
                        Instant finalEnd = Instant.ofEpochMilli(sunsetMillis);
                        // The end is clamped the same way to the range 19:00 to 23:00, with 0
                        // treated as missing; for example, sunset 18:10 becomes 19:00 and 21:30
                        // stays.
                        if (sunsetMillis == 0 || finalEnd.toEpochMilli() < minEnd.toEpochMilli()) {
                            finalEnd = minEnd;
                        } else if (finalEnd.toEpochMilli() > maxAllowedEnd.toEpochMilli()) {
                            finalEnd = maxAllowedEnd;
                        }

                        final long currentTime = System.currentTimeMillis();
                        // Both bounds are inclusive: with the default 07:15 to 19:00 window, a
                        // check at exactly 19:00 still fetches.
                        if (currentTime >= finalStart.toEpochMilli() && currentTime <= finalEnd.toEpochMilli()) {
                            fetchTodayAlerts(callback);
                            fetched = true;
                        }
                    }
                }
            }
        }

        // Si no se pidieron las alertas de hoy y hay widgets activos, actualizar todas las alertas
        if (!fetched) {
            // Reached when any gate failed or the time fell outside the window; if there are no
            // widgets or the bar flag is off, the method returns without ever invoking callback.
            if (WidgetRepository.getInstance(context).hasWidgets() && preferences.isTbarraActivo()) {
                fetchAllAlerts(callback);
            }
        }
    }
}
