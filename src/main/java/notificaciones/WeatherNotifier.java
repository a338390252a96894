/*
 * Turns a saved location's stored forecast into short text, a map type and Android notifications.
 * buildSummary condenses up to six upcoming hours into a ForecastSummary, which getSummaryText,
 * getShortText and getMapType read in nearly the same priority order. notifyNextHours scans up to
 * eleven hours for the first notice category whose warning time is not at night and hands it to
 * WorkScheduler. notifyIfNeeded picks a day-ahead notice through findHit, which checks the weekend
 * first on Fridays, and posts it with showAssistantNotification. showHitNotification posts a given
 * NoticeHIT on the next-hours channel, and cancelNotifications clears both posted ids, 6969 and
 * 6868.
 */
package notificaciones;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.InicialActivity;
import aplicacion.tiempo.R;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;
import config.UnitFormatter;

import java.util.ArrayList;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import mapas.TipoMapa;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import forecast.DayForecast;
import forecast.Forecast;
import forecast.HourForecast;
import forecast.NotificationExecution;
import forecast.RainThresholds;

import utiles.AppUtils;
import utiles.DateTimeUtils;
import utiles.SystemCompat;

/**
 * Keeps no forecast state of its own: each public method rereads the location's stored forecast,
 * so results follow whatever was last saved there.
 */
public class WeatherNotifier {

    /**
     * Context returned by DateTimeUtils.applyLocale; resource strings, system services and the
     * singletons below all come from it rather than from the constructor argument.
     */
    private Context context;
    /**
     * Source of saved locations: getNotified for the assistant search, getLocation to turn a hit's
     * id back into a name, and getLocations for cancelling scheduled work.
     */
    private LocationManager locationRepository;
    /**
     * Read for the on/off switches, the sound and vibration preferences and the last-open time
     * that gates posting.
     */
    private AppSettings settings;
    /**
     * Used only to format the gust sentence from maxwind when wind decides the summary.
     */
    private UnitFormatter appConfig;
    /**
     * Device checks that choose the Huawei background and the Xiaomi adjustment applied to built
     * notifications.
     */
    private SystemCompat alertHelper;

    /**
     * Minimum gap since settings.getLastTimeOpen() before either notice is posted: 60 × 60 × 1000
     * = 3,600,000 ms, one hour.
     */
    private final long refreshIntervalMs = 60 * 60 * 1000;

    public WeatherNotifier(Context context) {
        this.context = DateTimeUtils.applyLocale(context);
        this.locationRepository = LocationManager.getInstance(this.context);
        this.settings = AppSettings.getInstance(this.context);
        this.appConfig = UnitFormatter.getInstance(this.context);
        this.alertHelper = SystemCompat.getInstance(this.context);
    }

    /**
     * Result of buildSummary. Values start at zero or false, so an hour list that matches nothing
     * reads as dayState 0, which the text and map methods reach only as their last fallback.
     */
    private class ForecastSummary {

        /**
         * The winning symbol among the scanned hours, chosen by the precedence rules in
         * buildSummary's switch, not simply the largest value.
         */
        private int dayState = 0;
        /**
         * Largest hourly wind speed seen; it is compared with the wind threshold only after the
         * loop.
         */
        private int maxwind = 0;

        /**
         * windNotice is derived from maxwind after the loop, while calorNotice and nieblaNotice
         * turn on as soon as any scanned hour qualifies.
         */
        private boolean windNotice = false;
        private boolean calorNotice = false;
        private boolean nieblaNotice = false;

        /**
         * Set only from hours that win the 8–10 case, so a heavy-rain hour that follows an 11–19
         * hour does not set it.
         */
        private boolean rainNotice = false;
        /**
         * Set from the current hour or the first upcoming hour only; getMapType uses it to choose
         * the radar map.
         */
        private boolean overcastNotice = false;
    }

    /**
     * Returns null when the forecast, today or the current hour is missing, and each caller maps
     * null to its own default. Otherwise it takes the hours after the current one, tops up from
     * tomorrow to reach six, and folds them into one ForecastSummary.
     */
    private ForecastSummary buildSummary(SavedLocation loc) {

        Forecast savedForecast = loc.getForecastData();
        if (savedForecast == null) {
            return null;
        }

        DayForecast today = savedForecast.getToday();
        if (today == null) {
            return null;
        }

        // Per-forecast limits for strong rain, probability and wind, used inside the loop and
        // after it.
        RainThresholds thresholds = savedForecast.getNotifications();

        ArrayList<HourForecast> hours = today.getHours();
        ArrayList<HourForecast> sliced = new ArrayList<>();

        HourForecast currentHour = savedForecast.getCurrentHour();
        if (currentHour == null) {
            return null;
        }

        // Starts after the current hour's index. Example: index 20 in a 24-hour day adds hours 21,
        // 22 and 23, three rows.
        for (int i = currentHour.getIndex() + 1; i < hours.size() && sliced.size() < 6; i++) {
            sliced.add(hours.get(i));
        }

        // Continuing the example, three more rows come from tomorrow's hours 0 to 2. Without
        // tomorrow the window stays shorter and can be empty, which leaves every field at its
        // default.
        if (sliced.size() < 6) {
            DayForecast tomorrow = savedForecast.getTomorrow();
            if (tomorrow != null) {
                ArrayList<HourForecast> tomorrowHours = tomorrow.getHours();
                for (int i = 0; sliced.size() < 6 && i < tomorrowHours.size(); i++) {
                    sliced.add(tomorrowHours.get(i));
                }
            }
        }

        ForecastSummary summary = new ForecastSummary();

        // The current hour alone can raise overcastNotice when its symbol is 5 or more, its
        // precipitation at least 0.2 and its probability at least 40.
        if (currentHour.getSymbol() >= 5 && currentHour.getPrecipitation() >= 0.2 && currentHour.getPrecipitationProbability() >= 40) {
            summary.overcastNotice = true;
        }

        for (int i = 0; i < sliced.size(); i++) {
            HourForecast hour = sliced.get(i);
            int ds = hour.getSymbol();

            // Precedence: 14–16 always replaces; 11–13 replaces unless 14–16 holds; 17–19 unless
            // 11–16; 8–10 unless 11–19; 20–22 unless 8–19; other values only when larger. Trace
            // with symbols 3, 9, 12, 5: 0 becomes 3, 3 becomes 9, 9 becomes 12, and 5 is not above
            // 12, so dayState ends at 12.
            switch (ds) {
                case 8:
                case 9:
                case 10:
                    if (summary.dayState >= 11 && summary.dayState <= 19) {
                        break;
                    }
                    summary.dayState = ds;
                    // Precipitation is rounded before comparing, so 2.5 counts as 3 while 2.4
                    // counts as 2 against a strong-rain threshold of 3.
                    if (Math.round(hour.getPrecipitation()) >= thresholds.getStrongRain() && hour.getPrecipitationProbability() >= thresholds.getProbability()) {
                        summary.rainNotice = true;
                    }
                    break;
                case 11:
                case 12:
                case 13:
                    if (summary.dayState >= 14 && summary.dayState <= 16) {
                        break;
                    }
                    summary.dayState = ds;
                    break;
                case 17:
                case 18:
                case 19:
                    if (summary.dayState >= 11 && summary.dayState <= 16) {
                        break;
                    }
                    summary.dayState = ds;
                    break;
                case 20:
                case 21:
                case 22:
                    if (summary.dayState >= 8 && summary.dayState <= 19) {
                        break;
                    }
                    summary.dayState = ds;
                    break;
                case 14:
                case 15:
                case 16:
                    summary.dayState = ds;
                    break;
                // Symbols outside 8–22 only raise the state: a later 5 does not undo an earlier 9,
                // but 5 does replace 3.
                default:
                    if (ds > summary.dayState) {
                        summary.dayState = ds;
                    }
                    break;
            }

            int w = hour.getWindSpeed();
            if (w > summary.maxwind) {
                summary.maxwind = w;
            }

            double t = hour.getTemperature();
            double sens = hour.getFeelsLike();

            // Needs both an air temperature above 20 and a feels-like above 30: 25 with 31
            // qualifies, 19 with 35 does not.
            if (t > 20 && sens > 30) {
                summary.calorNotice = true;
            }

            if (hour.isFog()) {
                summary.nieblaNotice = true;
            }

            // Only the first upcoming row (i == 0) can set overcastNotice here, with the same
            // limits as the current-hour check.
            if (i == 0 && ds >= 5 && hour.getPrecipitation() >= 0.2 && hour.getPrecipitationProbability() >= 40) {
                summary.overcastNotice = true;
            }
        }

        // Strictly greater, so a maximum equal to the wind threshold leaves windNotice false,
        // unlike the >= used when scheduling in notifyNextHours.
        if (summary.maxwind > thresholds.getWind()) {
            summary.windNotice = true;
        }

        return summary;
    }

    /**
     * Picks one sentence by a fixed priority: dayState 14–16, 11–13, 17–19, rainNotice, 8–10,
     * windNotice, calorNotice, 20–22, 5–7, nieblaNotice, then today's description. Returns the
     * literal "..." when no summary can be built.
     */
    public String getSummaryText(SavedLocation loc) {

        ForecastSummary summary = buildSummary(loc);
        if (summary == null) {
            return "...";
        }

        Resources res = context.getResources();
        String result = null;

        // Bands and flags are tested strictly in this order, so with dayState 12 the 11–13 string
        // wins even if a flag such as windNotice is also set.
        if (summary.dayState >= 14 && summary.dayState <= 16) {
            result = res.getString(R.string.prox_horas_tormenta_granizo);
        } else if (summary.dayState >= 11 && summary.dayState <= 13) {
            result = res.getString(R.string.prox_horas_tormenta);
        } else if (summary.dayState >= 17 && summary.dayState <= 19) {
            result = res.getString(R.string.prox_horas_nieve);
        } else if (summary.rainNotice) {
            result = res.getString(R.string.prox_horas_lluvia_fuerte);
        } else if (summary.dayState >= 8 && summary.dayState <= 10) {
            result = res.getString(R.string.prox_horas_lluv_moderada);
        } else if (summary.windNotice) {
            // The wind sentence is built from the maximum speed through UnitFormatter instead of a
            // fixed resource string.
            result = appConfig.formatGustHours(summary.maxwind);
        } else if (summary.calorNotice) {
            result = res.getString(R.string.prox_horas_calor);
        } else if (summary.dayState >= 20 && summary.dayState <= 22) {
            result = res.getString(R.string.prox_horas_aguanieve);
        } else if (summary.dayState >= 5 && summary.dayState <= 7) {
            result = res.getString(R.string.prox_horas_lluv_debiles);
        } else if (summary.nieblaNotice) {
            result = res.getString(R.string.prox_horas_niebla);
        } else {
            // When no band or flag applies, the text comes from today's forecast: its symbol
            // description followed by its day-period label.
            Forecast savedForecast = loc.getForecastData();
            if (savedForecast != null) {
                DayForecast today = savedForecast.getToday();
                if (today != null) {
                    String uvText = today.getSymbolDescription(context);
                    // Tablets join the two parts on one line with " - "; other screens put the
                    // label on a new line using the platform line separator.
                    if (AppUtils.isTabletScreen(context)) {
                        uvText += " - ";
                    } else {
                        uvText += System.getProperty("line.separator");
                    }
                    uvText += today.getDayPeriodLabel(context);
                    result = uvText;
                }
            }
            // These symbol-based strings are used only when today's description could not be read
            // here; dayState 4, 3 and 2 each have a string, and any other value, including 0, gets
            // the last one.
            if (result == null) {
                if (summary.dayState == 4) {
                    result = res.getString(R.string.prox_horas_cubiertos);
                } else if (summary.dayState == 3) {
                    result = res.getString(R.string.prox_horas_nubosos);
                } else if (summary.dayState == 2) {
                    result = res.getString(R.string.prox_horas_int_nubosos);
                } else {
                    result = res.getString(R.string.prox_horas_despejado);
                }
            }
        }

        return result;
    }

    /**
     * Reduced form of the summary covering only dayState 14–16, dayState 11–13, rainNotice and
     * windNotice, in that order. It returns null both when no summary exists and when none of
     * these apply, so callers must handle null.
     */
    public String getShortText(SavedLocation loc) {

        ForecastSummary summary = buildSummary(loc);
        if (summary == null) {
            return null;
        }

        Resources res = context.getResources();

        if (summary.dayState >= 14 && summary.dayState <= 16) {
            return res.getString(R.string.prox_horas_tormenta_granizo);
        }
        if (summary.dayState >= 11 && summary.dayState <= 13) {
            return res.getString(R.string.prox_horas_tormenta);
        }
        if (summary.rainNotice) {
            return res.getString(R.string.prox_horas_lluvia_fuerte);
        }
        if (summary.windNotice) {
            return appConfig.formatGustHours(summary.maxwind);
        }

        return null;
    }

    /**
     * Maps the summary to a map kind in the same order as getSummaryText, with the radar check
     * first; a missing summary gives TEMPERATURA.
     */
    public TipoMapa getMapType(SavedLocation loc) {

        ForecastSummary summary = buildSummary(loc);
        if (summary == null) {
            return TipoMapa.TEMPERATURA;
        }

        // Radar availability is checked on two country records: the one currently selected and the
        // one looked up from loc.getCountry().
        Locality localidadActual = PaisesControlador.getInstance(context).getSelectedCountry();
        Locality localidad = PaisesControlador.getInstance(context).getCountry2(loc.getCountry());

        // Radar needs overcastNotice plus hasRadar on both the selected country and the
        // location's country. Otherwise the checks fall through to the symbol bands.
        if (summary.overcastNotice && localidadActual.hasRadar() && localidad.hasRadar()) {
            return TipoMapa.RADAR;
        }
        if (summary.dayState >= 14 && summary.dayState <= 16) {
            return TipoMapa.LLUVIA_NUBOSIDAD;
        }
        if (summary.dayState >= 11 && summary.dayState <= 13) {
            return TipoMapa.LLUVIA_NUBOSIDAD;
        }
        if (summary.dayState >= 17 && summary.dayState <= 19) {
            return TipoMapa.LLUVIA_NUBOSIDAD;
        }
        if (summary.rainNotice) {
            return TipoMapa.LLUVIA_NUBOSIDAD;
        }
        if (summary.dayState >= 8 && summary.dayState <= 10) {
            return TipoMapa.LLUVIA_NUBOSIDAD;
        }
        // Wind outranks heat here as in getSummaryText, and calorNotice then maps to TEMPERATURA
        // rather than a precipitation map.
        if (summary.windNotice) {
            return TipoMapa.VIENTO;
        }
        if (summary.calorNotice) {
            return TipoMapa.TEMPERATURA;
        }
        if (summary.dayState >= 20 && summary.dayState <= 22) {
            return TipoMapa.LLUVIA_NUBOSIDAD;
        }
        if (summary.dayState >= 5 && summary.dayState <= 7) {
            return TipoMapa.LLUVIA_NUBOSIDAD;
        }
        if (summary.nieblaNotice) {
            return TipoMapa.LLUVIA_NUBOSIDAD;
        }
        // dayState 4 and 3 pick LLUVIA_NUBOSIDAD; 2 and every remaining value, including 0, fall
        // to TEMPERATURA.
        if (summary.dayState == 4) {
            return TipoMapa.LLUVIA_NUBOSIDAD;
        }
        if (summary.dayState == 3) {
            return TipoMapa.LLUVIA_NUBOSIDAD;
        }
        if (summary.dayState == 2) {
            return TipoMapa.TEMPERATURA;
        }

        return TipoMapa.TEMPERATURA;
    }

    // ===== Notifications =====

    public void notifyNextHours(SavedLocation loc) {
        // A null location does nothing. Otherwise any next-hours work already scheduled for this
        // id is cancelled before deciding, so a call that finds no notice still clears the old
        // schedule.
        if (loc == null) {
            return;
        }
        MeteoID id = loc.getId();
        NotificationExecution notifExec = loc.getNotifExec();
        WorkScheduler.cancelNextHours(context, id);

        // Both the global next-hours setting and the location's own notifying flag must be on;
        // otherwise the method ends after the cancellation.
        if (settings.isAvisoProximasHoras() && loc.isNotifying()) {
            Forecast savedForecast = loc.getForecastData();
            if (savedForecast == null) {
                return;
            }
            DayForecast today = savedForecast.getToday();
            DayForecast tomorrow = savedForecast.getTomorrow();
            // Unlike buildSummary, a missing tomorrow stops the scan even when today alone could
            // fill the window.
            if (today == null || tomorrow == null) {
                return;
            }
            RainThresholds thresholds = savedForecast.getNotifications();

            ArrayList<HourForecast> hoursList = today.getHours();
            ArrayList<HourForecast> sliced = new ArrayList<>();
            HourForecast currentHour = savedForecast.getCurrentHour();
            if (currentHour == null) {
                return;
            }
            // Same slicing as buildSummary but with eleven rows: with current index 20 of 24, rows
            // 21–23 plus tomorrow's hours 0–7.
            for (int i = currentHour.getIndex() + 1; i < hoursList.size() && sliced.size() < 11; i++) {
                sliced.add(hoursList.get(i));
            }
            if (sliced.size() < 11) {
                ArrayList<HourForecast> tomorrowHours = tomorrow.getHours();
                for (int i = 0; sliced.size() < 11 && i < tomorrowHours.size(); i++) {
                    sliced.add(tomorrowHours.get(i));
                }
            }

            // Categories are tried in order: 11–16, 17–19 (SNOW), strong rain in 8–10, any 8–10
            // rain, wind, heat. Each loop stops at its first accepted row, and a later category
            // runs only when no earlier one produced a hit.
            boolean foundHit = false;
            NoticeHIT hit = null;
            long fireTime = 0;

            for (int i = 0; !foundHit && i < sliced.size(); i++) {
                HourForecast row = sliced.get(i);
                int condition = row.getSymbol();
                if (condition >= 11 && condition <= 16) {
                    // The notice is aimed four hours before the row's time. Example: a row at
                    // 15:00 gives 11:00; if it is already 12:00, now plus five seconds, 12:00:05,
                    // is used instead.
                    fireTime = row.getTime() - (DateUtils.HOUR_IN_MILLIS * 4);
                    if (System.currentTimeMillis() > fireTime) {
                        fireTime = System.currentTimeMillis() + (DateUtils.SECOND_IN_MILLIS * 5);
                    }
                    // Rows whose fire time falls at night are skipped. The search then continues
                    // with later hours and, failing those, with later categories.
                    if (!row.isNightAt(fireTime)) {
                        // Symbols 14–16 yield HAIL and 11–13 yield STORMS.
                        if (condition >= 14) {
                            hit = new NoticeHIT(id, NoticeType.HAIL, NoticeTemp.NEXT_HOURS);
                        } else {
                            hit = new NoticeHIT(id, NoticeType.STORMS, NoticeTemp.NEXT_HOURS);
                        }
                        foundHit = true;
                    }
                }
            }

            // Runs only while the snow value in the location's execution record is below the
            // forecast's snow limit.
            if (!foundHit && notifExec.getSnow() < thresholds.getSnowLimit()) {
                for (int i = 0; !foundHit && i < sliced.size(); i++) {
                    HourForecast row = sliced.get(i);
                    int condition = row.getSymbol();
                    if (condition >= 17 && condition <= 19
                            && row.getPrecipitation() >= thresholds.getSnowAmount() && row.getPrecipitationProbability() >= thresholds.getProbability()) {
                        fireTime = row.getTime() - (DateUtils.HOUR_IN_MILLIS * 4);
                        if (System.currentTimeMillis() > fireTime) {
                            fireTime = System.currentTimeMillis() + (DateUtils.SECOND_IN_MILLIS * 5);
                        }
                        if (!row.isNightAt(fireTime)) {
                            hit = new NoticeHIT(id, NoticeType.SNOW, NoticeTemp.NEXT_HOURS);
                            foundHit = true;
                            // Records the snow limit in the execution record; the guard above
                            // compares getSnow() with this same limit.
                            notifExec.setSnow(thresholds.getSnowLimit(), context);
                        }
                    }
                }
            }

            if (!foundHit) {
                for (int i = 0; !foundHit && i < sliced.size(); i++) {
                    HourForecast row = sliced.get(i);
                    int condition = row.getSymbol();
                    // Strong rain needs the rounded amount at or above getStrongRain plus the
                    // probability threshold, and has no execution-record limit, unlike the plain
                    // rain check that follows.
                    if (condition >= 8 && condition <= 10
                            && (Math.round(row.getPrecipitation()) >= thresholds.getStrongRain()
                            && row.getPrecipitationProbability() >= thresholds.getProbability())) {
                        fireTime = row.getTime() - (DateUtils.HOUR_IN_MILLIS * 4);
                        if (System.currentTimeMillis() > fireTime) {
                            fireTime = System.currentTimeMillis() + (DateUtils.SECOND_IN_MILLIS * 5);
                        }
                        if (!row.isNightAt(fireTime)) {
                            hit = new NoticeHIT(id, NoticeType.STRONG, NoticeTemp.NEXT_HOURS);
                            foundHit = true;
                        }
                    }
                }
            }
            // Plain 8–10 rain needs only the probability threshold and is gated by getRain against
            // getRainLimit, which setRain then records when it fires.
            if (!foundHit && notifExec.getRain() < thresholds.getRainLimit()) {
                for (int i = 0; !foundHit && i < sliced.size(); i++) {
                    HourForecast row = sliced.get(i);
                    int condition = row.getSymbol();
                    if (condition >= 8 && condition <= 10
                            && row.getPrecipitationProbability() >= thresholds.getProbability()) {
                        fireTime = row.getTime() - (DateUtils.HOUR_IN_MILLIS * 4);
                        if (System.currentTimeMillis() > fireTime) {
                            fireTime = System.currentTimeMillis() + (DateUtils.SECOND_IN_MILLIS * 5);
                        }
                        if (!row.isNightAt(fireTime)) {
                            hit = new NoticeHIT(id, NoticeType.MODERATE, NoticeTemp.NEXT_HOURS);
                            foundHit = true;
                            notifExec.setRain(thresholds.getRainLimit(), context);
                        }
                    }
                }
            }

            if (!foundHit) {
                for (int i = 0; !foundHit && i < sliced.size(); i++) {
                    HourForecast row = sliced.get(i);
                    // Wind uses >= here, so a row exactly at the threshold qualifies, and the hit
                    // carries that row's speed.
                    if (row.getWindSpeed() >= thresholds.getWind()) {
                        fireTime = row.getTime() - (DateUtils.HOUR_IN_MILLIS * 4);
                        if (System.currentTimeMillis() > fireTime) {
                            fireTime = System.currentTimeMillis() + (DateUtils.SECOND_IN_MILLIS * 5);
                        }
                        if (!row.isNightAt(fireTime)) {
                            hit = new NoticeHIT(id, NoticeTemp.NEXT_HOURS, row.getWindSpeed());
                            foundHit = true;
                        }
                    }
                }
            }

            // Heat uses the same temperature and feels-like test as buildSummary's calorNotice,
            // gated by getHeat against getHeatLimit.
            if (!foundHit && notifExec.getHeat() < thresholds.getHeatLimit()) {
                for (int i = 0; !foundHit && i < sliced.size(); i++) {
                    HourForecast row = sliced.get(i);
                    double tense = row.getTemperature();
                    double sens = row.getFeelsLike();
                    if (tense > 20 && sens > 30) {
                        fireTime = row.getTime() - (DateUtils.HOUR_IN_MILLIS * 4);
                        if (System.currentTimeMillis() > fireTime) {
                            fireTime = System.currentTimeMillis() + (DateUtils.SECOND_IN_MILLIS * 5);
                        }
                        if (!row.isNightAt(fireTime)) {
                            hit = new NoticeHIT(id, NoticeType.CHS, NoticeTemp.NEXT_HOURS);
                            foundHit = true;
                            notifExec.setHeat(thresholds.getHeatLimit(), context);
                        }
                    }
                }
            }

            // Both checks are needed because rows skipped at night also set fireTime while
            // hit stays null.
            if (hit != null && fireTime > 0) {
                // fireTime is an epoch-millisecond instant, the same scale as
                // System.currentTimeMillis(), handed to WorkScheduler along with the hit.
                WorkScheduler.scheduleNextHours(context, hit, fireTime);
            }
        }
    }

    /**
     * Checks one location for a day-ahead notice with the flag false, so the execution-record
     * limits are neither checked nor updated by the daily checks; on a Friday the result can be a
     * weekend notice.
     */
    public NoticeHIT findHitFor(SavedLocation loc) {
        ArrayList<SavedLocation> single = new ArrayList<>();
        single.add(loc);
        return findHit(false, single);
    }

    /**
     * Posts at most one assistant notice: the setting must be on, airplane mode off and at least
     * refreshIntervalMs passed since settings.getLastTimeOpen(). The search runs over the notified
     * locations with the flag true, so limits are enforced and recorded.
     */
    public void notifyIfNeeded() {
        if (settings.isAvisoAsistente() && !AppUtils.isAirplaneModeOn(context)) {
            long elapsed = System.currentTimeMillis() - settings.getLastTimeOpen();
            if (elapsed >= refreshIntervalMs) {
                NoticeHIT notice = findHit(true, locationRepository.getNotified());
                if (notice != null) {
                    showAssistantNotification(notice);
                }
            }
        }
    }

    /**
     * getDayOfWeek().getValue() uses ISO numbering, Monday 1 to Sunday 7, evaluated in the
     * device's default time zone, so 5 selects the Friday path.
     */
    private NoticeHIT findHit(boolean allLocations, ArrayList<SavedLocation> targetLocations) {
        int dayOfWeekNum = ZonedDateTime.now(ZoneId.systemDefault()).getDayOfWeek().getValue();
        // on Fridays the weekend is checked first
        if (dayOfWeekNum == 5) {
            return detectFridayHit(allLocations, targetLocations);
        } else {
            return findDailyHit(allLocations, targetLocations);
        }
    }

    /**
     * Inspects only the first location in the list, comparing the days from getTomorrow and
     * getAfterTomorrow with today, and each check needs both days to agree. When nothing matches,
     * or the list is empty, it falls back to findDailyHit over the whole list.
     */
    private NoticeHIT detectFridayHit(boolean allLocations, ArrayList<SavedLocation> targetLocations) {

        NoticeHIT hit = null;

        if (!targetLocations.isEmpty()) {
            SavedLocation loc = targetLocations.get(0);
            MeteoID id = loc.getId();
            NotificationExecution notifExec = loc.getNotifExec();
            Forecast savedForecast = loc.getForecastData();
            if (savedForecast != null) {
                RainThresholds thresholds = savedForecast.getNotifications();
                DayForecast today = savedForecast.getToday();
                DayForecast friday = savedForecast.getTomorrow();
                DayForecast saturday = savedForecast.getAfterTomorrow();
                // All three days must be present; otherwise only the daily fallback below runs.
                if (today != null && friday != null && saturday != null) {

                    // Daily symbols are compared with the same numeric bands as the hourly checks.
                    int conditionFriday = friday.getSymbol();
                    int conditionSaturday = saturday.getSymbol();

                    // storm for saturday and sunday
                    if (conditionFriday >= 11 && conditionFriday <= 16 && conditionSaturday >= 11 && conditionSaturday <= 16) {
                        hit = new NoticeHIT(id, NoticeType.STORMS, NoticeTemp.WEEKEND);
                    }
                    // snow for saturday and sunday
                    if (hit == null && conditionFriday >= 17 && conditionFriday <= 19 && conditionSaturday >= 17 && conditionSaturday <= 19 && friday.getPrecipitationProbability() >= thresholds.getProbability() && saturday.getPrecipitationProbability() >= thresholds.getProbability()) {
                        // Only with the flag true does a weekend snow hit write the snow limit
                        // into the execution record.
                        if (allLocations) {
                            notifExec.setSnow(thresholds.getSnowLimit(), context);
                        }
                        hit = new NoticeHIT(id, NoticeType.SNOW, NoticeTemp.WEEKEND);
                    }
                    // rain for saturday and sunday
                    if (hit == null && conditionFriday >= 8 && conditionFriday <= 10 && conditionSaturday >= 8 && conditionSaturday <= 10 && (friday.getPrecipitationProbability() >= thresholds.getProbability() && saturday.getPrecipitationProbability() >= thresholds.getProbability())) {
                        if (allLocations) {
                            notifExec.setRain(thresholds.getRainLimit(), context);
                        }
                        hit = new NoticeHIT(id, NoticeType.MODERATE, NoticeTemp.WEEKEND);
                    }
                    // wind for saturday and sunday
                    if (hit == null && friday.getWindSpeed() > today.getWindSpeed() && saturday.getWindSpeed() > today.getWindSpeed()) {
                        // Both days must first exceed today's daily wind and then the wind
                        // threshold strictly; the hit carries the larger of the two, so 45 and 52
                        // give 52.
                        if (friday.getWindSpeed() > thresholds.getWind() && saturday.getWindSpeed() > thresholds.getWind()) {
                            int maxWind = (friday.getWindSpeed() > saturday.getWindSpeed()) ? friday.getWindSpeed() : saturday.getWindSpeed();
                            hit = new NoticeHIT(id, NoticeTemp.WEEKEND, maxWind);
                        }
                    }
                    // temperature for saturday and sunday
                    if (hit == null && conditionFriday <= 4 && conditionSaturday <= 4) {
                        // Reached only when both days have symbols of 4 or less. The difference is
                        // today's maximum minus the later day's: 18 − 25 = −7, which with a change
                        // threshold of 5 is the upward case and also needs both days above 18.
                        double maxTemp = today.getMaxTemp();
                        double minTemp = saturday.getMaxTemp();
                        double tempDiff = maxTemp - minTemp;
                        if (Math.abs(tempDiff) >= thresholds.getTemperatureChange()) {
                            if (tempDiff < 0) { // up
                                if (friday.getMaxTemp() > maxTemp && saturday.getMaxTemp() > maxTemp) {
                                    hit = new NoticeHIT(id, NoticeType.TEMP_UP, NoticeTemp.WEEKEND);
                                }
                            } else { // down
                                if (friday.getMaxTemp() < maxTemp && saturday.getMaxTemp() < maxTemp) {
                                    hit = new NoticeHIT(id, NoticeType.TEMP_DOWN, NoticeTemp.WEEKEND);
                                }
                            }
                        }
                    }
                }
            }
        }

        // any other notification for next day
        if (hit == null) {
            hit = findDailyHit(allLocations, targetLocations);
        }

        return hit;
    }

    /**
     * Walks locations in list order and returns the first hit from tomorrow's data, checking
     * categories in the order of the comments below; a location lacking a forecast, today or
     * tomorrow is skipped. With the flag true, the snow, rain and freeze checks are gated by the
     * execution-record limits and record them when they fire.
     */
    private NoticeHIT findDailyHit(boolean allLocations, ArrayList<SavedLocation> targetLocations) {

        NoticeHIT hit = null;

        for (int i = 0; i < targetLocations.size(); i++) {
            SavedLocation loc = targetLocations.get(i);
            MeteoID id = loc.getId();
            NotificationExecution notifExec = loc.getNotifExec();
            Forecast savedForecast = loc.getForecastData();
            if (savedForecast == null) {
                continue;
            }
            RainThresholds thresholds = savedForecast.getNotifications();
            DayForecast today = savedForecast.getToday();
            DayForecast tomorrow = savedForecast.getTomorrow();
            if (today == null || tomorrow == null) {
                continue;
            }

            ArrayList<HourForecast> hours = tomorrow.getHours();
            // check for storms for tomorrow
            for (int ix = 0; ix < hours.size() && hit == null; ix++) {
                HourForecast hour3 = hours.get(ix);
                int condition = hour3.getSymbol();
                // 14–16 gives HAIL and 11–13 STORMS; the period comes from resolveTimeOfDay on
                // that hour's time.
                if (condition >= 11 && condition <= 16) {
                    if (condition >= 14) {
                        hit = new NoticeHIT(id, NoticeType.HAIL, resolveTimeOfDay(hour3.getTime(), tomorrow));
                    } else {
                        hit = new NoticeHIT(id, NoticeType.STORMS, resolveTimeOfDay(hour3.getTime(), tomorrow));
                    }
                    break;
                }
            }
            // check for snow for tomorrow
            if (hit == null && (!allLocations || (notifExec.getSnow() < thresholds.getSnowLimit()))) {
                for (int ix = 0; ix < hours.size(); ix++) {
                    HourForecast hour3 = hours.get(ix);
                    int condition = hour3.getSymbol();
                    if (condition >= 17 && condition <= 19 && hour3.getPrecipitation() >= thresholds.getSnowAmount() && hour3.getPrecipitationProbability() >= thresholds.getProbability()) {
                        if (allLocations) {
                            notifExec.setSnow(thresholds.getSnowLimit(), context);
                        }
                        hit = new NoticeHIT(id, NoticeType.SNOW, resolveTimeOfDay(hour3.getTime(), tomorrow));
                        break;
                    }
                }
            }
            // check for strong rain for tomorrow
            if (hit == null) {
                for (int ix = 0; ix < hours.size(); ix++) {
                    HourForecast hour3 = hours.get(ix);
                    int condition = hour3.getSymbol();
                    // As in notifyNextHours, strong rain compares the rounded amount, so 2.6 meets
                    // a threshold of 3.
                    if (condition >= 8 && condition <= 10 && (Math.round(hour3.getPrecipitation()) >= thresholds.getStrongRain() && hour3.getPrecipitationProbability() >= thresholds.getProbability())) {
                        hit = new NoticeHIT(id, NoticeType.STRONG, resolveTimeOfDay(hour3.getTime(), tomorrow));
                        break;
                    }
                }
            }
            // check for rain for tomorrow
            if (hit == null && (!allLocations || (notifExec.getRain() < thresholds.getRainLimit()))) {
                for (int ix = 0; ix < hours.size(); ix++) {
                    HourForecast hour3 = hours.get(ix);
                    int condition = hour3.getSymbol();
                    if (condition >= 8 && condition <= 10 && hour3.getPrecipitationProbability() >= thresholds.getProbability()) {
                        if (allLocations) {
                            notifExec.setRain(thresholds.getRainLimit(), context);
                        }
                        hit = new NoticeHIT(id, NoticeType.MODERATE, resolveTimeOfDay(hour3.getTime(), tomorrow));
                        break;
                    }
                }
            }
            // check for wind for tomorrow
            if (hit == null && tomorrow.getWindSpeed() > today.getWindSpeed()) {
                for (int ix = 0; ix < hours.size(); ix++) {
                    HourForecast hour3 = hours.get(ix);
                    if (hour3.getWindSpeed() >= thresholds.getWind()) {
                        hit = new NoticeHIT(id, resolveTimeOfDay(hour3.getTime(), tomorrow), tomorrow.getWindSpeed());
                        break;
                    }
                }
            }
            // check for frezee for tomorrow
            if (hit == null && (!allLocations || (notifExec.getFreeze() < thresholds.getFreezeLimit()))) {
                for (int ix = 0; ix < hours.size(); ix++) {
                    HourForecast hour = hours.get(ix);
                    // Trace: feels-like 1 and temperature −3 pass this test; 1 − 3 = −2 is below
                    // 2, so the hour is accepted if gusts are under 30 and humidity under 15.
                    if (hour.getFeelsLike() < 2 && hour.getTemperature() < 0)
                    {
                        double sens = hour.getFeelsLike() - Math.abs(hour.getTemperature());
                        if (sens < 2 && hour.getWindGusts() < 30) {
                            if (hour.getHumidity() < 15) {
                                if (allLocations) {
                                    notifExec.setFreeze(thresholds.getFreezeLimit(), context);
                                }
                                hit = new NoticeHIT(id, NoticeType.FREZEE, resolveTimeOfDay(hour.getTime(), tomorrow));
                                break;
                            }
                        }
                    }
                }
            }
            // check for temperature tomorrow vs today
            if (hit == null && (tomorrow.getSymbol() <= 7 || tomorrow.getSymbol() >= 20)) {
                double maxTemp = today.getMaxTemp();
                double minTemp = tomorrow.getMaxTemp();
                double tempDiff = maxTemp - minTemp;
                if (Math.abs(tempDiff) >= thresholds.getTemperatureChange()) {
                    if (tempDiff < 0) {
                        hit = new NoticeHIT(id, NoticeType.TEMP_UP, NoticeTemp.TOMORROW);
                    } else {
                        hit = new NoticeHIT(id, NoticeType.TEMP_DOWN, NoticeTemp.TOMORROW);
                    }
                }
            }
            // check for uv index for tomorrow
            if (hit == null && (tomorrow.getSymbol() <= 7 || tomorrow.getSymbol() >= 20)) {
                // Both indices are rounded and capped at 11. Example: today 6.4 gives 6 and
                // tomorrow 8.6 gives 9; with a threshold of 7, 9 ≥ 7 and 9 > 6, so the hit carries
                // 9.
                int maxIndex = (int) Math.round(today.getUvIndex());
                if (maxIndex > 11) {
                    maxIndex = 11;
                }
                int minIndex = (int) Math.round(tomorrow.getUvIndex());
                if (minIndex > 11) {
                    minIndex = 11;
                }
                if (minIndex >= thresholds.getUvIndex() && minIndex > maxIndex) {
                    hit = new NoticeHIT(id, minIndex);
                }
            }
            // Moving i to the size ends the outer loop, so the first location with a hit wins and
            // later ones are not scanned.
            if (hit != null) {
                i = targetLocations.size(); // loop exit
            }
        }

        return hit;
    }

    /**
     * Returns TOMORROW unless the timestamp is positive, the day has exactly 24 hours and both
     * sunrise and sunset are positive. Then the time before sunrise is EARLY, up to the time of
     * hour index 11 is MORNING, before sunset is AFTERNOON, and anything later is NIGHT.
     */
    private NoticeTemp resolveTimeOfDay(long eventTimestamp, DayForecast forecast) {
        NoticeTemp period = NoticeTemp.TOMORROW;
        if (eventTimestamp > 0) {
            ArrayList<HourForecast> hours = forecast.getHours();
            if (hours.size() == 24 && forecast.getSunrise() > 0 && forecast.getSunset() > 0) {
                // Example with sunrise 07:00, hour 11 at 11:00 and sunset 20:00: 06:00 gives
                // EARLY, 09:00 MORNING, 15:00 AFTERNOON and 21:00 NIGHT.
                if (eventTimestamp < forecast.getSunrise()) {
                    period = NoticeTemp.EARLY;
                } else {
                    if (eventTimestamp <= hours.get(11).getTime()) {
                        period = NoticeTemp.MORNING;
                    } else if (eventTimestamp < forecast.getSunset()) {
                        period = NoticeTemp.AFTERNOON;
                    } else {
                        period = NoticeTemp.NIGHT;
                    }
                }
            }
        }
        return period;
    }

    /**
     * Cancels scheduled next-hours work for every saved location, using the context passed in
     * rather than the field; notices already posted stay until cancelNotifications.
     */
    public void clearNotifications(Context ctx) {
        ArrayList<SavedLocation> locations = locationRepository.getLocations();
        for (int i = 0; i < locations.size(); i++) {
            SavedLocation loc = locations.get(i);
            WorkScheduler.cancelNextHours(ctx, loc.getId());
        }
    }

    /**
     * Removes posted notices by id: 6969 is the id showHitNotification posts with and 6868 the one
     * showAssistantNotification uses.
     */
    public void cancelNotifications() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(6969);
            nm.cancel(6868);
        }
    }

    /**
     * Builds the day-ahead notice on the assistant channel with a custom RemoteViews layout.
     * Tapping opens InicialActivity with its parent stack and extras for the location id, the
     * aviso_ast flag, and the type and period values; dismissing sends a notification_cancelled
     * broadcast.
     */
    private void showAssistantNotification(NoticeHIT hit) {

        Intent launchIntent = new Intent(context, InicialActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("meteo_id", hit.getMeteoID());
        extras.putBoolean("aviso_ast", true);
        extras.putInt("type", hit.getType().getValue());
        extras.putInt("temp", hit.getTemp().getValue());
        launchIntent.putExtras(extras);
        TaskStackBuilder taskStack = TaskStackBuilder.create(context);
        taskStack.addNextIntentWithParentStack(launchIntent);
        // Request code 6868 matches the notification id; FLAG_CANCEL_CURRENT replaces an earlier
        // pending intent so the newest hit's extras are delivered, and FLAG_IMMUTABLE declares the
        // mutability that recent Android releases require.
        PendingIntent launchPending = taskStack.getPendingIntent(6868, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.notificacion);
        // The hit's location is looked up again from the repository only to show its name.
        SavedLocation loc = locationRepository.getLocation(hit.getMeteoID());
        layout.setTextViewText(R.id.location, loc.getName());

        Resources res = context.getResources();
        layout.setTextViewText(R.id.boton_falso, res.getString(R.string.ver_mas));
        layout.setTextViewText(R.id.texto, hit.getTypeText(context));
        layout.setTextViewText(R.id.subtexto, hit.getTempText(context));

        Intent discardIntent = new Intent(context, DiscardNotifBroadcastReceiver.class);
        discardIntent.setAction("notification_cancelled");
        discardIntent.putExtra("type", "notificacion_asistente");
        // Request code 0 here, while the next-hours discard intent uses 6969, so the two discard
        // pending intents stay distinct.
        PendingIntent discardPending = PendingIntent.getBroadcast(context, 0, discardIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        VectorDrawableCompat fallbackIcon = VectorDrawableCompat.create(res, R.drawable.obvavia_azul, null);
        if (fallbackIcon != null) {
            layout.setImageViewBitmap(R.id.logo, AppUtils.drawableToBitmapDp(fallbackIcon, 69, 8, res));
        }

        // Huawei devices get a white background; on SDK 28 and below the colors follow the
        // UiModeManager night setting; above 28 the layout's own colors are kept.
        if (alertHelper.isHuawei()) {
            layout.setInt(R.id.fondo, "setBackgroundColor", Color.WHITE);
        } else if (Build.VERSION.SDK_INT <= 28) {
            UiModeManager uiModeMgr = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            int currentMode = uiModeMgr.getNightMode();
            if (currentMode == UiModeManager.MODE_NIGHT_YES) {
                layout.setInt(R.id.fondo, "setBackgroundColor",
                        Color.parseColor("#242424"));
                int textColor = Color.parseColor("#d2d2d2");
                layout.setTextColor(R.id.location, textColor);
                layout.setTextColor(R.id.texto, textColor);
                layout.setTextColor(R.id.subtexto, textColor);
            } else {
                layout.setInt(R.id.fondo, "setBackgroundColor", Color.WHITE);
                layout.setTextColor(R.id.location, Color.BLACK);
                layout.setTextColor(R.id.texto, Color.BLACK);
                layout.setTextColor(R.id.subtexto, Color.BLACK);
            }
        }

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, NotificationChannels.getAssistantChannel());
        notifBuilder.setContentIntent(launchPending);
        notifBuilder.setContent(layout);
        notifBuilder.setDeleteIntent(discardPending);
        notifBuilder.setSmallIcon(hit.getIcon());
        if (Build.VERSION.SDK_INT >= 21) {
            notifBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        VectorDrawableCompat hitIcon = VectorDrawableCompat.create(res, hit.getIconForSdk(), null);
        if (hitIcon != null) {
            layout.setImageViewBitmap(R.id.img_notif, AppUtils.drawableToBitmapDp(hitIcon, 30, 30, res));
        }

        layout.setInt(R.id.img_background, "setColorFilter", hit.getColor());

        // Defaults follow the ringer mode and two settings: silent gives lights only, vibrate mode
        // vibrates only if vibration is enabled, and normal mode combines the sound and vibration
        // settings, falling back to lights when both are off.
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioMgr != null) {
            int ringer = audioMgr.getRingerMode();
            switch (ringer) {
                case AudioManager.RINGER_MODE_SILENT:
                    notifBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    if (settings.isVibracionNotif()) {
                        notifBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    } else {
                        notifBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                    }
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    if (settings.isSonidoNotif() && settings.isVibracionNotif()) {
                        notifBuilder.setDefaults(Notification.DEFAULT_ALL);
                    } else if (!settings.isSonidoNotif() && settings.isVibracionNotif()) {
                        notifBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    } else if (settings.isSonidoNotif() && !settings.isVibracionNotif()) {
                        notifBuilder.setDefaults(Notification.DEFAULT_SOUND);
                    } else {
                        notifBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                    }
                    break;
            }
        }

        // Auto-cancel removes the notice once it is tapped.
        notifBuilder.setAutoCancel(true);

        NotificationManager notifMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifMgr != null) {
            Notification result = notifBuilder.build();
            // The Xiaomi adjustment is applied to the built Notification before it is posted under
            // id 6868.
            if (alertHelper.isXiaomi()) {
                alertHelper.applyMiuiFlag(result);
            }
            notifMgr.notify(6868, result);
        }
    }

    /**
     * Posts a next-hours notice for the hit's location. Nothing is shown if the location is gone,
     * the next-hours setting or the location's notifying flag is off, airplane mode is on, or less
     * than refreshIntervalMs has passed since settings.getLastTimeOpen().
     */
    public void showHitNotification(NoticeHIT hit) {

        SavedLocation loc = locationRepository.getLocation(hit.getMeteoID());
        if (loc == null) {
            return;
        }

        if (settings.isAvisoProximasHoras() && loc.isNotifying()) {
            if (!AppUtils.isAirplaneModeOn(context)) {
                long elapsed = System.currentTimeMillis() - settings.getLastTimeOpen();
                if (elapsed >= refreshIntervalMs) {
                    Resources res = context.getResources();

                    Intent launchIntent = new Intent(context, InicialActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("meteo_id", hit.getMeteoID());
                    // Extras carry aviso_wc rather than the assistant's aviso_ast, and unlike the
                    // assistant notice no temp value.
                    extras.putBoolean("aviso_wc", true);
                    extras.putInt("type", hit.getType().getValue());
                    launchIntent.putExtras(extras);

                    TaskStackBuilder taskStack = TaskStackBuilder.create(context);
                    taskStack.addNextIntentWithParentStack(launchIntent);
                    // Request code 6969 is shared by both pending intents and the notification id,
                    // so a new notice replaces the previous one instead of stacking.
                    PendingIntent launchPending = taskStack.getPendingIntent(6969, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    Intent discardIntent = new Intent(context, DiscardNotifBroadcastReceiver.class);
                    discardIntent.setAction("notification_cancelled");
                    discardIntent.putExtra("type", "notificacion_proximas_horas");
                    PendingIntent discardPending = PendingIntent.getBroadcast(context, 6969, discardIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.notificacion);
                    layout.setTextViewText(R.id.location, loc.getName());

                    layout.setTextViewText(R.id.boton_falso, context.getResources().getString(R.string.ver_mas));
                    layout.setTextViewText(R.id.texto, hit.getTypeText(context));
                    layout.setTextViewText(R.id.subtexto, hit.getTempText(context));

                    VectorDrawableCompat fallbackIcon = VectorDrawableCompat.create(res, R.drawable.obvavia_azul, null);
                    if (fallbackIcon != null) {
                        layout.setImageViewBitmap(R.id.logo, AppUtils.drawableToBitmapDp(fallbackIcon, 69, 8, res));
                    }

                    VectorDrawableCompat physicalIcon = VectorDrawableCompat.create(context.getResources(), hit.getIconForSdk(), null);
                    if (physicalIcon != null) {
                        // The condition icon is drawn at 80 × 80 with drawableToBitmap, while the
                        // assistant notice uses drawableToBitmapDp at 30 × 30.
                        layout.setImageViewBitmap(R.id.img_notif, AppUtils.drawableToBitmap(physicalIcon, 80, 80));
                    }

                    layout.setInt(R.id.img_background, "setColorFilter", hit.getColor());

                    // Same background rules as the assistant notice: white on Huawei, night-mode
                    // colors on SDK 28 and below, layout defaults above.
                    if (alertHelper.isHuawei()) {
                        layout.setInt(R.id.fondo, "setBackgroundColor", Color.WHITE);
                    } else if (Build.VERSION.SDK_INT <= 28) {
                        UiModeManager uiModeMgr = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
                        int currentMode = uiModeMgr.getNightMode();
                        if (currentMode == UiModeManager.MODE_NIGHT_YES) {
                            layout.setInt(R.id.fondo, "setBackgroundColor",
                                    Color.parseColor("#242424"));
                            int textColor = Color.parseColor("#d2d2d2");
                            layout.setTextColor(R.id.location, textColor);
                            layout.setTextColor(R.id.texto, textColor);
                            layout.setTextColor(R.id.subtexto, textColor);
                        } else {
                            layout.setInt(R.id.fondo, "setBackgroundColor", Color.WHITE);
                            layout.setTextColor(R.id.location, Color.BLACK);
                            layout.setTextColor(R.id.texto, Color.BLACK);
                            layout.setTextColor(R.id.subtexto, Color.BLACK);
                        }
                    }

                    NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, NotificationChannels.getNextHoursChannel());
                    notifBuilder.setContentIntent(launchPending);
                    notifBuilder.setContent(layout);
                    notifBuilder.setDeleteIntent(discardPending);
                    notifBuilder.setSmallIcon(hit.getIcon());
                    if (Build.VERSION.SDK_INT >= 21) {
                        notifBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
                    }

                    // Same ringer and settings mapping as in showAssistantNotification.
                    AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioMgr != null) {
                        int ringer = audioMgr.getRingerMode();
                        switch (ringer) {
                            case AudioManager.RINGER_MODE_SILENT:
                                notifBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                if (settings.isVibracionNotif()) {
                                    notifBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                                } else {
                                    notifBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                                }
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                if (settings.isSonidoNotif() && settings.isVibracionNotif()) {
                                    notifBuilder.setDefaults(Notification.DEFAULT_ALL);
                                } else if (!settings.isSonidoNotif() && settings.isVibracionNotif()) {
                                    notifBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                                } else if (settings.isSonidoNotif() && !settings.isVibracionNotif()) {
                                    notifBuilder.setDefaults(Notification.DEFAULT_SOUND);
                                } else {
                                    notifBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                                }
                                break;
                        }
                    }

                    notifBuilder.setAutoCancel(true);

                    NotificationManager notifMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notifMgr != null) {
                        Notification result = notifBuilder.build();
                        // Posted under 6969, the id that cancelNotifications removes.
                        if (alertHelper.isXiaomi()) {
                            alertHelper.applyMiuiFlag(result);
                        }
                        notifMgr.notify(6969, result);
                    }
                }
            }
        }
    }
}
