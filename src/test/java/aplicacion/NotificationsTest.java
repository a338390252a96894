/*
 * Runs the app's background work through WorkManager's test driver, on a single-thread executor,
 * releasing period, initial-delay and constraint waits by hand instead of waiting on real time.
 * Results are read back as notifications the shadow NotificationManager holds under fixed ids (33,
 * 666, 6969, 6868), as unique work looked up by name, and as run counts taken from WorkManager's
 * own log lines. Settings, saved locations and forecast data are written first, then the
 * scheduler, notifier or broadcast is triggered, and the test awaits its effect. The default time
 * zone is saved before each test and restored after it.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import aplicacion.tiempo.R;
import config.AppSettings;
import forecast.Forecast;
import localidad.SavedLocation;
import notificaciones.AssistantWork;
import notificaciones.NotificationChannels;
import notificaciones.UpdateBroadCastReceiver;
import notificaciones.WeatherNotifier;
import notificaciones.WorkScheduler;
import widgets.WidgetData;
import widgets.WidgetPequeno;
import widgets.WidgetRepository;

/** Background work, notifications and receivers, run as WorkManager and the system run them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends StandInAppTest {

    /**
     * Set afresh in setUp for each test.
     */
    private Application app;
    private NotificationManager notifications;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // workers run on their own thread, as on a device, while this one runs the main looper
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Kept so restoreZone can put back the default zone any test changes.
        zone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The driver marks period delays, initial delays and constraints as met, which is what makes
     * enqueued work run here.
     */
    private static TestDriver driver(Context c) {
        return WorkManagerTestInitHelper.getTestDriver(c);
    }

    /**
     * Returns the first WorkInfo under that unique name, or null when none is enqueued; get()
     * blocks on WorkManager's future.
     */
    private static WorkInfo unique(Context c, String name) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(c).getWorkInfosForUniqueWork(name).get();
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * Null when no notification with that id is posted, which the once-a-day and switched-off
     * checks rely on.
     */
    private Notification posted(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void appStartCreatesTheNotificationChannels() throws Exception {
        // Each of the four channel ids must exist after the launcher starts; the id itself is the
        // failure message.
        AppLauncher.startLauncher();
        for (String id : new String[]{NotificationChannels.getTbarraChannelId(), NotificationChannels.getAssistantChannel(),
                NotificationChannels.getNextHoursChannel(), NotificationChannels.getChannelId()}) {
            assertNotNull(id, notifications.getNotificationChannel(id));
        }
    }

    /** The refresh the app schedules redraws the widgets and keeps the status-bar temperature, as set. */
    @Test
    public void scheduledRefreshRedrawsWidgetsAndStatusBar() throws Exception {
        SavedLocation madrid = Places.save(app, 1001, "Madrid", 28, "Madrid");
        NotificationChannels.createChannels(app);
        AppSettings settings = AppSettings.getInstance(app);
        settings.setTbarraId(madrid.getId());
        settings.setTbarraActivo(true);
        AppWidgetManager host = AppWidgetManager.getInstance(app);
        // A widget instance exists only through the shadow manager, so the refresh has a real
        // widget view to redraw.
        int id = shadowOf(host).createWidget(WidgetPequeno.class, R.layout.widget);
        WidgetRepository.getInstance(app).addWidget(app, new WidgetData(id, madrid.getId(), 1, 0xFAFFFFFF, 0, 0, false));

        settings.setConsentStatus(0); // accepted on the first run
        AppLauncher.startLauncher(); // the app's start schedules the refresh, which runs at once
        // Waits for the run that the start triggers, so later counts start from 1.
        await("the first refresh", () -> runs("RefreshWork") == 1);
        // Notifications cleared and the widget's place text blanked, so the next run has to post
        // and redraw again for the checks below to pass.
        notifications.cancelAll();
        TextView place = shadowOf(host).getViewFor(id).findViewById(R.id.wgt_localidad);
        place.setText("");

        WorkInfo refresh = unique(app, "RefreshWork");
        // Marks the period delay met, which releases the next periodic run at once.
        driver(app).setPeriodDelayMet(refresh.getId());
        await("the second refresh", () -> runs("RefreshWork") == 2);
        assertEquals("Madrid", ((TextView) shadowOf(host).getViewFor(id).findViewById(R.id.wgt_localidad)).getText().toString());
        Notification bar = posted(33);
        assertNotNull("status-bar temperature", bar);
        assertTrue("its temperature icon", bar.icon != 0);
        assertTrue("ongoing", (bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The tap intent carries not_tbarra, which tells the opened screen where it came from.
        assertTrue(shadowOf(bar.contentIntent).getSavedIntents()[0].getBooleanExtra("not_tbarra", false));

        // switched off, the next refresh leaves the status bar alone
        notifications.cancelAll();
        settings.setTbarraActivo(false);
        driver(app).setPeriodDelayMet(refresh.getId());
        await("the third refresh", () -> runs("RefreshWork") == 3);
        // Checked again after the await so a fourth run before the assertion would fail the test.
        assertEquals(3, runs("RefreshWork"));
        assertNull(posted(33));
    }

    /** The forecast and alerts work fetches today's alerts of the notified zones and posts them. */
    @Test
    public void forecastAlertsWorkPostsTodaysAlerts() throws Exception {
        Forecasts.middayZone();
        int zone = 1;
        // Walks zone numbers from 1 until the first zone whose first n entry reports a non-zero
        // cantidad; that zone is saved with the location so an alert is expected.
        while (ask("/app/warnings/v1/zones/not-restrict/" + zone).getJSONArray("n").getJSONObject(0).getInt("cantidad") == 0) {
            zone++;
        }
        int count = ask("/app/warnings/v1/zones/not-restrict/" + zone).getJSONArray("n").getJSONObject(0).getInt("cantidad");
        Places.save(app, 1001, "Madrid", zone, "Madrid");
        NotificationChannels.createChannels(app);
        // the location was added on an earlier day (adding the first one holds alerts back that day)
        AppSettings.getInstance(app).setAlertLastDay(java.time.ZonedDateTime.now(TimeZone.getDefault().toZoneId()).getDayOfYear() - 1);

        WorkScheduler.rescheduleAll(app, false);
        // Start time for the duration check below, in nanoseconds.
        long start = System.nanoTime();
        // Both waits must be released: the constraints and the period delay.
        driver(app).setAllConstraintsMet(unique(app, "ForecastAlertsWork").getId());
        driver(app).setPeriodDelayMet(unique(app, "ForecastAlertsWork").getId());
        await("the alert notification", () -> posted(666) != null);
        Notification alert = posted(666);
        assertNotNull(alert);
        assertEquals(NotificationChannels.getChannelId(), alert.getChannelId());
        // The expected title depends on the count: more than one uses the plural format with the
        // number, one uses the single-alert string.
        String title = count > 1 ? String.format(app.getString(R.string.varias_alertas_hoy), count) : app.getString(R.string.una_alerta_hoy);
        assertTrue(alertText(alert).contains(title));
        assertTrue(alertText(alert).contains("Madrid."));

        // the alert check calls back, so the work ends without waiting out its 10 s
        await("the first alerts run", () -> alertWorkRuns() == 1);
        // Elapsed nanoseconds to milliseconds; under 8000 ms shows the run ended before its 10 s
        // limit.
        assertTrue((System.nanoTime() - start) / 1_000_000 < 8000);

        // its next run the same day posts nothing
        notifications.cancelAll();
        // The same triggering again; only the run count changes, and the alert stays absent.
        driver(app).setAllConstraintsMet(unique(app, "ForecastAlertsWork").getId());
        driver(app).setPeriodDelayMet(unique(app, "ForecastAlertsWork").getId());
        await("the second alerts run", () -> alertWorkRuns() == 2);
        assertNull("once a day", posted(666));

        // tapped, it opens the app on the alerts
        Intent open = shadowOf(alert.contentIntent).getSavedIntents()[0];
        assertTrue(open.getBooleanExtra("notificacion_alertas", false));
    }

    private static long alertWorkRuns() {
        return runs("ForecastAlertsWork");
    }

    /** How many runs of the worker WorkManager has reported done. */
    private static long runs(String worker) {
        // Counts the log lines under WorkManager's WM-WorkerWrapper tag that contain both SUCCESS
        // and the worker's name, so it depends on the wording of WorkManager's log messages.
        return ShadowLog.getLogsForTag("WM-WorkerWrapper").stream()
                .filter(l -> l.msg.contains("SUCCESS") && l.msg.contains(worker)).count();
    }

    private static String alertText(Notification n) {
        // Inflates the notification's RemoteViews to read the text and subtext it shows.
        android.view.View v = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) v.findViewById(R.id.texto)).getText() + " " + ((TextView) v.findViewById(R.id.subtexto)).getText();
    }

    /** A storm in the next hours arms NextHoursWork, which posts its warning. */
    @Test
    public void stormInTheNextHoursArmsTheWarning() throws Exception {
        SavedLocation madrid = Places.save(app, 1001, "Madrid", 28, "Madrid");
        NotificationChannels.createChannels(app);
        AppSettings.getInstance(app).setAvisoProximasHoras(true);
        long now = System.currentTimeMillis();
        madrid.setForecastData(new Forecast(Forecasts.around(now + 5 * Forecasts.H, -3 * Forecasts.H, 12 * Forecasts.H, null, 0)));

        new WeatherNotifier(app).notifyNextHours(madrid);
        // The unique work name includes 1001, the id the location was saved with.
        WorkInfo armed = unique(app, "NHW1001M");
        assertNotNull(armed);
        // One-time work, so releasing its initial delay is what makes it run.
        driver(app).setInitialDelayMet(armed.getId());
        await("the next-hours warning", () -> posted(6969) != null);
        Notification warning = posted(6969);
        assertNotNull(warning);
        assertEquals(NotificationChannels.getNextHoursChannel(), warning.getChannelId());
        Intent open = shadowOf(warning.contentIntent).getSavedIntents()[0];
        assertTrue(open.getBooleanExtra("aviso_wc", false));
        assertEquals(madrid.getId(), open.getSerializableExtra("meteo_id"));

        // swiped away, the discard receiver records it under its kind
        ShadowLog.clear();
        // Sending the delete intent is what the system does when the notification is swiped away.
        warning.deleteIntent.send();
        await("the discard recorded", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("notificacion_proximas_horas")));
    }

    /** What arms the next-hours warning: the setting, a storm in daylight, and none at night. */
    @Test
    public void nextHoursArmsOnlyWhenOnAndTheWarningFallsInDaylight() throws Exception {
        SavedLocation madrid = Places.save(app, 1001, "Madrid", 28, "Madrid");
        AppSettings settings = AppSettings.getInstance(app);
        long now = System.currentTimeMillis();
        long h = Forecasts.H;

        // Three cases, each expected to enqueue nothing: the setting off, a warning time after
        // sunset, and a storm 30 hours ahead.
        settings.setAvisoProximasHoras(false);
        madrid.setForecastData(new Forecast(Forecasts.around(now + 5 * h, -3 * h, 12 * h, null, 0)));
        new WeatherNotifier(app).notifyNextHours(madrid);
        assertNull("setting off", unique(app, "NHW1001M"));

        settings.setAvisoProximasHoras(true);
        // the warning would fire 4 h before the storm, after sunset
        madrid.setForecastData(new Forecast(Forecasts.around(now + 5 * h, -10 * h, -h, null, 0)));
        new WeatherNotifier(app).notifyNextHours(madrid);
        assertNull("at night", unique(app, "NHW1001M"));

        madrid.setForecastData(new Forecast(Forecasts.around(now + 30 * h, -3 * h, 12 * h, null, 0)));
        new WeatherNotifier(app).notifyNextHours(madrid);
        assertNull("storm beyond 11 hours", unique(app, "NHW1001M"));
    }

    /** The evening assistant posts its summary and arms its next run. */
    @Test
    public void assistantPostsItsSummaryAndReArms() throws Exception {
        SavedLocation madrid = Places.save(app, 1001, "Madrid", 28, "Madrid");
        NotificationChannels.createChannels(app);
        AppSettings.getInstance(app).setAvisoAsistente(true);
        long now = System.currentTimeMillis();
        madrid.setForecastData(new Forecast(Forecasts.around(0, -3 * Forecasts.H, 12 * Forecasts.H, 2 * Forecasts.H, 12)));

        WorkScheduler.rescheduleAll(app, false);
        WorkInfo first = unique(app, "AssistantWork");
        // Scheduled 15 minutes after the last light passed as 2 hours ahead, within one minute:
        // now 18:00 gives 20:15.
        assertEquals(now + 2 * Forecasts.H + 15 * 60_000, first.getNextScheduleTimeMillis(), 60_000);
        driver(app).setInitialDelayMet(first.getId());
        await("the assistant summary", () -> posted(6868) != null);
        Notification summary = posted(6868);
        assertNotNull(summary);
        assertEquals(NotificationChannels.getAssistantChannel(), summary.getChannelId());
        assertTrue(shadowOf(summary.contentIntent).getSavedIntents()[0].getBooleanExtra("aviso_ast", false));

        // Re-arming shows as a new work id under the same unique name; an exception while reading
        // counts as not yet.
        await("the assistant re-armed", () -> {
            try {
                return !unique(app, "AssistantWork").getId().equals(first.getId());
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(WorkInfo.State.ENQUEUED, unique(app, "AssistantWork").getState());
    }

    /** With no last-light time the assistant runs at 19:15 the same day when that is still ahead. */
    @Test
    public void assistantWithoutLastLightRunsAt1915Today() throws Exception {
        Forecasts.middayZone();
        SavedLocation madrid = Places.save(app, 1001, "Madrid", 28, "Madrid");
        madrid.setForecastData(new Forecast(Forecasts.around(0, -3 * Forecasts.H, 12 * Forecasts.H, null, 0)));

        WorkScheduler.scheduleAssistant(app);
        // The expected time is 19:15 today in the default zone, compared within one minute; the
        // test relies on 19:15 still being ahead in the zone middayZone sets.
        java.time.ZonedDateTime at = java.time.ZonedDateTime.now(TimeZone.getDefault().toZoneId())
                .withHour(19).withMinute(15).withSecond(0).withNano(0);
        assertEquals(at.toInstant().toEpochMilli(), unique(app, "AssistantWork").getNextScheduleTimeMillis(), 60_000);
    }

    /** An update of this app runs the migrations of the version it updates from. */
    @Test
    public void updateReceiverMigrates() throws Exception {
        AppSettings settings = AppSettings.getInstance(app);
        // Stored as an update from version 150 with 3 left on the rating countdown; the broadcast
        // goes explicitly to the receiver, and the migration must set the countdown to 15.
        settings.setOldVersion(150);
        settings.setContadorValoracionRestante(3);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setClass(app, UpdateBroadCastReceiver.class));
        await("the rating countdown reset", () -> settings.getContadorValoracionRestante() == 15);
    }
}
