/*
 * Builds a location's forecast from JSON: the expiration time, the time zone (UTC when empty), the
 * notification limits packed into RainThresholds, and a list of DayForecast objects that each
 * receive the zone and this forecast. After parsing, days that have already ended are dropped from
 * the front of the list. getDay and getCurrentHour then scan the list, which is in chronological
 * order, against the current clock. A JSONException while reading individual days leaves the list
 * empty, while errors in the other fields propagate to the caller.
 */
package forecast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

@SuppressWarnings("WeakerAccess")
public class Forecast
{
    private long expiration;

    private String zone;

    private RainThresholds notifications;

    // Los días están ordenados cronológicamente.
    private ArrayList<DayForecast> days;

    // Constructor a partir de datos JSON.
    @SuppressWarnings("WeakerAccess")
    public Forecast(JSONObject data) throws JSONException
    {
        // Se lee el momento de expiración.
        expiration = data.getLong("expiracion");

        // Se lee la zona horaria.
        String timeZone = data.getString("zona");

        if ((timeZone == null) || timeZone.isEmpty())
        {
            timeZone = "UTC";
        }

        zone = timeZone;

        // Se leen los límites para las notificaciones.
        JSONObject notifData = data.getJSONObject("notificaciones");

        int temperature = notifData.getInt("temperatura");
        int wind = notifData.getInt("viento");
        long rain = notifData.getLong("lluvia_moderada");
        int strongRain = notifData.getInt("lluvia_fuerte");
        int uvIndex = notifData.getInt("indice_uv");
        long snow = notifData.getLong("nieve");
        long frost = notifData.getLong("heladas");
        long warm = notifData.getLong("calor_humedo");
        double snowThreshold = notifData.getDouble("nieve_umbral");
        int probability = notifData.getInt("probabilidad");

        notifications = new RainThresholds(temperature, wind, rain, strongRain, uvIndex, snow, frost, warm,
                snowThreshold, probability);

        // Se lee la predicción de cada día.
        JSONArray daysData = data.getJSONArray("dias");

        // One bad day entry discards every day already parsed, not just that entry.
        try
        {
            days = new ArrayList<>();

            for (int i = 0; i < daysData.length(); i++)
            {
                JSONObject dayData = daysData.getJSONObject(i);
                days.add(new DayForecast(dayData, zone, this));
            }

            removeExpiredDays();
        }
        catch (JSONException e)
        {
            days = new ArrayList<>();
        }
    }

    // Obtiene el día solicitado, o null si no hay datos.
    @SuppressWarnings("SameParameterValue")
    public DayForecast getDay(int daysOffset)
    {
        // Returns the last day that starts before now plus the offset in days, so offset 1 picks
        // the day that has begun by this time tomorrow. When no day has started yet, it returns
        // null.
        long expectedDate = System.currentTimeMillis() + daysOffset * 1000 * 60 * 60 * 24;
        DayForecast expectedDay = null;

        for (int i = 0; i < days.size(); i++)
        {
            DayForecast currentDay = days.get(i);

            if (currentDay.getStartTime() < expectedDate)
            {
                expectedDay = currentDay;
            }
            else
            {
                // Setting the index to the size ends the loop early, which is correct only because
                // the days are in chronological order.
                i = days.size();
            }
        }

        return expectedDay;
    }

    public DayForecast getToday()
    {
        return getDay(0);
    }

    public DayForecast getTomorrow()
    {
        return getDay(1);
    }

    public DayForecast getAfterTomorrow()
    {
        return getDay(2);
    }

    public ArrayList<DayForecast> getDays()
    {
        // The copy protects the list's order, but the DayForecast objects themselves are still
        // shared.
        return new ArrayList<>(days);
    }

    // Hora actual del tiempo a mostrar.
    public HourForecast getCurrentHour()
    {
        DayForecast today = getToday();

        if (today == null)
        {
            return null;
        }

        ArrayList<HourForecast> hours = today.getHours();

        if (hours.size() >= 2)
        {
            // This is half the spacing between the first two hours, so hourly data gives 30
            // minutes.
            long hourlyInterval = (hours.get(1).getTime() - hours.get(0).getTime()) / 2;

            long currentTime = System.currentTimeMillis();
            HourForecast currentHour = hours.get(hours.size() - 1);

            // Walking backwards, an hour becomes current while its time plus the half spacing is
            // still ahead. Example: with hours 10:00, 11:00 and 12:00 and the time now 10:40, the
            // result is 11:00. If every hour has passed, the last hour is returned.
            for (int i = hours.size() - 2; i >= 0; i--)
            {
                if (hours.get(i).getTime() + hourlyInterval > currentTime)
                {
                    currentHour = hours.get(i);
                }
                else
                {
                    i = -1;
                }
            }

            return currentHour;
        }

        return null;
    }

    // Límites para las notificaciones.
    public RainThresholds getNotifications()
    {
        return notifications;
    }

    // Momento de expiración de estos datos.
    public long getExpiration()
    {
        return expiration;
    }

    // Zona horaria para la localidad.
    public String getZone()
    {
        return zone;
    }

    // Borra los días expirados del principio de la lista.
    void removeExpiredDays()
    {
        int daysCount = days.size();
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(zone));
        long nowTime = now.toInstant().toEpochMilli();

        for (int i = 0; i < daysCount; i++)
        {
            DayForecast dayForecast = days.get(i);

            // An end time of 0 is treated as unknown, so that day is never removed.
            if ((dayForecast.getEndTime() != 0) && (dayForecast.getEndTime() < nowTime))
            {
                days.remove(i);
                daysCount--;
                // After a removal the scan restarts at index 0. Any day that has not expired stops
                // the loop, so only leading expired days are removed.
                i = -1;
            }
            else
            {
                i = daysCount;
            }
        }
    }

    public boolean hasDays()
    {
        // This is true only when at least one day has already started.
        return ((days != null) && (getDay(0) != null));
    }

    public final int getDayCount()
    {
        return days.size();
    }
}
