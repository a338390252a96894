/*
 * Builds one day of a forecast from a JSON object and answers display questions about it. The
 * constructor reads the day's symbol, sun and moon times, temperature, wind, precipitation and the
 * "horas" array, creating one HourForecast per entry with a back-reference to this day, then fixes
 * the local date in the given time zone. Hour objects call back into getTimeZone, isNightAt and
 * getPreviousForecast, so those must be ready before hours are queried. Icon, description and
 * day-period methods combine the symbol with fog, dayNight and the hour list, and timestamps are
 * compared as epoch milliseconds.
 */
package forecast;

import android.content.Context;

import aplicacion.tiempo.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import utiles.SymbolResources;

public class DayForecast {

    /**
     * Weather symbol code, kept in 0–22; any other parsed value is replaced by 2. It indexes the
     * description arrays and the SymbolResources lookups.
     */
    private int symbol;
    private int windSpeed;
    private double maxTemp;
    private double minTemp;
    private double precipitation;

    private int humidity;

    private int pressure;

    private int windIcon;
    private int windGusts;
    private boolean fog;
    /**
     * When -1, isNightAt and isInDarkPeriod report night for every moment; when 1, never. Any
     * other value falls back to comparing times. The icon methods only test its sign.
     */
    private int dayNight;

    /**
     * Epoch milliseconds of the day's start, from utime.start; initDate derives the local date
     * from it.
     */
    private long startTime;
    private long endTime;


    private int dayOfMonth;
    private int month;
    private int dayOfWeek;
    private String timeZone;
    private long sunrise;
    private long sunset;
    private long firstLight;
    private long lastLight;
    private long solarNoon;
    private long moonrise;
    private long moonset;
    private int moonIllumination = 0;
    private int moonIcon;
    /**
     * Position set by the owner through setIndex; stays 0 until then.
     */
    private int index = 0;
    /**
     * The Forecast passed to the constructor; hours read its rain thresholds through
     * getPreviousForecast.
     */
    private Forecast previousForecast;
    /**
     * Start instant in the day's zone; getDayName and formatWithPattern format it.
     */
    private ZonedDateTime date;
    /**
     * Hour entries in JSON order; getDayPeriodLabel needs at least 24 and reads entry 11 as its
     * morning cutoff.
     */
    private final ArrayList<HourForecast> hours = new ArrayList<>();
    private int precipitationProbability;
    private int snowLevel;
    private double uvIndex;

    /**
     * A missing or mistyped key throws JSONException, which ends parsing at that point: later
     * fields keep their defaults and the hour list may be partial, but previousForecast and the
     * date are still set after the catch.
     */
    public DayForecast(JSONObject day, String timeZone, Forecast forecast) {

        try {
            this.timeZone = timeZone;
            symbol = day.getInt("simbolo");
            // Example: a parsed symbol of 25 or -1 becomes 2, while 0 and 22 are kept.
            if (symbol < 0 || symbol > 22) {
                symbol = 2;
            }

            JSONObject jsonSun = day.getJSONObject("sol");
            sunrise = jsonSun.getLong("salida");
            sunset = jsonSun.getLong("puesta");
            firstLight = jsonSun.getLong("primera_luz");
            lastLight = jsonSun.getLong("ultima_luz");
            solarNoon = jsonSun.getLong("medio");
            dayNight = jsonSun.getInt("dianoche");

            JSONObject jsonMoon = day.getJSONObject("luna");
            moonrise = jsonMoon.getLong("salida");
            moonset = jsonMoon.getLong("puesta");
            // Rounded to the nearest whole number, so 49.6 becomes 50 and 49.4 becomes 49.
            moonIllumination = Math.round((float) jsonMoon.getDouble("iluminada"));
            moonIcon = jsonMoon.getInt("icono");

            JSONObject jsonTemp = day.getJSONObject("temperatura");
            maxTemp = jsonTemp.getDouble("maxima");
            minTemp = jsonTemp.getDouble("minima");

            JSONObject jsonWind = day.getJSONObject("viento");
            windIcon = jsonWind.getInt("icono");
            windSpeed = jsonWind.getInt("velocidad");
            windGusts = jsonWind.getInt("rachas");

            precipitation = day.getDouble("precipitacion");

            precipitationProbability = day.getInt("precipitacion_prb");

            pressure = day.getInt("presion");
            humidity = day.getInt("humedad");

            snowLevel = day.getInt("cota_nieve");

            startTime = (day.getJSONObject("utime")).getLong("start");
            endTime = (day.getJSONObject("utime")).getLong("end");

            fog = day.getBoolean("niebla");

            uvIndex = day.getDouble("indice_uv");

            JSONArray jsonHours = day.getJSONArray("horas");

            for (int i = 0; i < jsonHours.length(); i++) {
                JSONObject jsonHour = jsonHours.getJSONObject(i);
                // Each hour gets its position and this day; it reads the time zone while being
                // built, and that field is already set above.
                hours.add(new HourForecast(jsonHour,i,this));
            }


        } catch (JSONException e) {
        }

        previousForecast = forecast;
        // Runs even after a parse failure, with startTime then 0, so date is not left null;
        // ZoneId.of throws if the zone id is invalid.
        initDate(timeZone);
    }

    private void initDate(String tz) {
        ZoneId tid = ZoneId.of(tz);
        date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startTime),tid);
        dayOfMonth = date.getDayOfMonth();
        // Zero-based month: January is 0, December is 11.
        month = date.getMonthValue()-1;
        // ISO weekday modulo 7: Monday 1 through Saturday 6, Sunday 0.
        dayOfWeek = date.getDayOfWeek().getValue()%7;
    }

    public long getLastLight() {
        return lastLight;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Takes the current instant in the day's zone and applies the isNightAt rules, so the answer
     * depends on the clock, not on this day's date.
     */
    public boolean isNightNow() {
        ZoneId tid = ZoneId.of(timeZone);
        ZonedDateTime timeNow = ZonedDateTime.now(tid);
        return isNightAt(timeNow.toInstant().toEpochMilli());
    }

    public final int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public ArrayList<HourForecast> getHours() {
        return hours;
    }

    public final int getIndex() {
        return index;
    }

    public double getPrecipitation() {
        return precipitation;
    }

    public final int getMoonIllumination() {
        return moonIllumination;
    }

    public final long getMoonset() {
        return moonset;
    }

    public final long getMoonrise() {
        return moonrise;
    }

    public final int getMoonIcon() {
        return moonIcon;
    }

    public double getMaxTemp() {
        return maxTemp;
    }

    public long getSolarNoon() {
        return solarNoon;
    }

    public double getMinTemp() {
        return minTemp;
    }

    Forecast getPreviousForecast() {
        return previousForecast;
    }

    public long getFirstLight() {
        return firstLight;
    }

    public int getPrecipitationProbability() {
        return precipitationProbability;
    }

    public int getWindGusts() {
        return windGusts;
    }

    public int getIconResource() {

        SymbolResources symbolResources = SymbolResources.getInstance();
        // A non-negative dayNight picks the plain symbol set, a negative one the B set; fog with
        // symbol 1 has its own sun or moon drawable.
        if (dayNight >= 0) {
            if (fog && symbol==1) {
                return R.drawable.sol_niebla;
            }
            else return  symbolResources.getSymbol(symbol);

        } else {
            if (fog && symbol==1) {
                return R.drawable.luna_niebla;
            }
            else return symbolResources.getSymbolB(symbol);

        }

    }
    public int getLinearIconResource() {

        SymbolResources symbolResources = SymbolResources.getInstance();
        // Same choice as getIconResource, drawn from the linear drawable family.
        if (dayNight >= 0) {
            if (fog && symbol==1) {
                return R.drawable.sol_niebla_lineal;
            }
            else return  symbolResources.getLinearSymbol(symbol);

        } else {
            if (fog && symbol==1) {
                return R.drawable.luna_niebla_lineal;
            }
            else return symbolResources.getLinearSymbolB(symbol);

        }

    }

    public int getSymbol() {
        return symbol;
    }


    public int getWindIcon() {
        return windIcon;
    }

    public final long getSunset() {
        return sunset;
    }

    public final long getSunrise() {
        return sunrise;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public String getDayName(boolean small) {
        DateTimeFormatter formatter;
        // EEE gives the short localized weekday name and EEEE the full one, both in the date's
        // zone.
        if (small) formatter = DateTimeFormatter.ofPattern("EEE");
        else formatter = DateTimeFormatter.ofPattern("EEEE");
        return date.format(formatter);
    }

    /**
     * Returns a phrase saying when in the day the weather happens, or null. Symbols 1–4 give the
     * mayor_parte_dia string; other symbols with fewer than 24 hours give null. Otherwise it keeps
     * hours with a symbol above 4 and within 3 of the day's, buckets them as before firstLight, up
     * to hour 11, before lastLight, or later, and picks the phrase from those buckets.
     */
    public String getDayPeriodLabel(Context context) {
        ArrayList<HourForecast> similar = new ArrayList<>();
        ArrayList<HourForecast> upcoming = new ArrayList<>();
        ArrayList<HourForecast> old = new ArrayList<>();
        // Reference time is 30 minutes (1,800,000 ms) before now, so an hour that began less than
        // half an hour ago still counts as upcoming.
        long now = System.currentTimeMillis() - 1800000L;
        if (hours.size() < 24) {
            if (this.symbol >= 1 && this.symbol <= 4) {
                return context.getResources().getString(R.string.mayor_parte_dia);
            } else {
                return null;
            }

        }
        // Reached only with 24 or more hours, so hours.get(11) below is within range.
        if (this.symbol >= 1 && this.symbol <= 4) {
            return context.getResources().getString(R.string.mayor_parte_dia);
        }

        for (HourForecast hf : hours) {
            int diff = Math.abs(this.symbol - hf.getSymbol());
            // Example: with day symbol 9, hours with symbols 6 to 12 are kept; with day symbol 6,
            // only 5 to 9, since symbols up to 4 are never kept.
            if (hf.getSymbol() > 4 && diff <= 3) {
                if (hf.getTime() >= now) upcoming.add(hf);
                else old.add(hf);
                similar.add(hf);


            }
        }
        // No matching hour means no phrase.
        if (similar.isEmpty()) return null;
        boolean morning = false, lunch = false, evening = false, night = false;
        for (HourForecast hf : similar) {
            long time = hf.getTime();
            if (time < this.firstLight) {
                night = true;
            } else if (time <= hours.get(11).getTime()) {
                morning = true;
            } else if (time < this.lastLight) {
                lunch = true;
            } else {
                evening = true;

            }
        }

        // Matches in all four buckets, or, while hour 11 is not yet past, matches in the morning,
        // afternoon and evening buckets, count as most of the day.
        if ((night && morning && lunch && evening) ||
                (now <= hours.get(11).getTime() && morning && lunch && evening)) {
            return context.getResources().getString(R.string.mayor_parte_dia);
        }

        HourForecast sample;
        // Prefers the first matching hour still ahead; if all have passed, the latest past one.
        // old is non-empty here because similar is.
        if (!upcoming.isEmpty()) sample = upcoming.get(0);
        else sample = old.get(old.size() - 1);

        long sampled = sample.getTime();
        // The sample's bucket, using the same cutoffs as above, picks the phrase. Example: a
        // sample after hour 11 but before lastLight gives por_la_tarde.
        if (sampled < this.firstLight) {
            return context.getResources().getString(R.string.de_madrugada);
        } else if (sampled <= hours.get(11).getTime()) {
            return context.getResources().getString(R.string.por_la_manana);
        } else if (sampled < this.lastLight) {
            return context.getResources().getString(R.string.por_la_tarde);
        } else {
            return context.getResources().getString(R.string.por_la_noche);
        }

    }


    public String formatWithPattern(String pattern) {
        DateTimeFormatter formatter;
        formatter = DateTimeFormatter.ofPattern(pattern);
        // Formats the day's start in its zone with the caller's pattern and upper-cases the
        // result; an invalid pattern makes ofPattern throw.
        return date.format(formatter).toUpperCase();

    }


    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Indexes the description array by symbol, so it needs an entry for each symbol 0–22; fog with
     * symbol 1 returns the fog label instead.
     */
    public String getSymbolDescription(Context context) {

        String[] symbolDescriptions;

        symbolDescriptions = context.getResources().getStringArray(R.array.descripcion_simbolo);

        if (fog && symbol==1) {
            return context.getResources().getString(R.string.niebla_label);
        }
        else return symbolDescriptions[symbol];

    }

    public int getDayNight() {
        return dayNight;
    }

    /**
     * Same rule as getSymbolDescription, using the long description array.
     */
    public String getLongSymbolDescription(Context context) {
        String[] symbolDescriptions = context.getResources().getStringArray(R.array.descripcion_simbolo_larga);
        if (fog && symbol==1) {
            return context.getResources().getString(R.string.niebla_label);
        }
        else return symbolDescriptions[symbol];
    }

    /**
     * Comprueba si aquí es de noche en el momento indicado
     *
     * @param time Momento
     */
    boolean isNightAt(long time) {
        // A dayNight of -1 or 1 decides outright; otherwise sunrise and sunset, in epoch
        // milliseconds, decide.
        if (dayNight == -1) {
            return true;
        } else if (dayNight == 1) {
            return false;
        } else {
            if (sunrise == 0) {
                return (time > sunrise);
            } else if (sunset == 0) {
                return (time < sunset);
            } else if (sunrise > sunset) {
                return (time > sunset && time < sunrise);
            } else {
                return !(time < sunset && time > sunrise);
            }

        }

    }

    /**
     * Same rules as isNightAt, with first and last light in place of sunrise and sunset.
     */
    public boolean isInDarkPeriod(long time) {
        if (dayNight == -1) {
            return true;
        } else if (dayNight == 1) {
            return false;
        } else {
            if (firstLight == 0) {
                return (time > firstLight);
            } else if (lastLight == 0) {
                return (time < lastLight);
            } else if (firstLight > lastLight) {
                return (time > lastLight && time < firstLight);
            } else {
                return !(time < lastLight && time > firstLight);
            }

        }
    }

}
