/*
 * Holds one hour of a day's forecast and resolves its text and icons. Each instance keeps a
 * back-reference to its DayForecast: the zone for formatting, the day and night rules and, through
 * the day's Forecast, the rain thresholds all come from there. Icon lookup first decides night,
 * either at this hour's time or at the current moment, then passes that to a resolver that checks
 * fog with symbol 1, then heavy rain, then falls back to SymbolResources. Descriptions follow the
 * same fog and heavy-rain order.
 */
package forecast;

import android.content.res.Resources;

import aplicacion.tiempo.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import utiles.SymbolResources;

public class HourForecast {
    private double temperature;
    private double feelsLike;
    private int windSpeed;
    private int windGusts;
    private double precipitation;
    private int humidity;
    private int pressure;
    /**
     * Symbol code, kept in 1–22 once parsed; 0 or out-of-range values become 2.
     */
    private int symbol;
    private int cloudCover;
    private boolean fog;
    /**
     * Epoch milliseconds of the hour, from utime; the day-period and night checks compare it with
     * the day's sun times.
     */
    private long time;
    private double dewPoint;
    private int snowLevel;
    private int windIcon;
    /**
     * This hour in the day's zone; set in both constructor paths.
     */
    private ZonedDateTime date;
    /**
     * Owning day; required, since computeDate reads its time zone.
     */
    private DayForecast day;
    /**
     * Position in the day's horas array.
     */
    private int index;
    private double uvIndex;
    private int precipitationProbability;

    /**
     * A missing key stops parsing there. Fields not reached keep their defaults, and date is still
     * computed from time, which stays 0 if utime was not reached.
     */
    public HourForecast(JSONObject hour, int index, DayForecast day) {
        this.day = day;
        try {
            this.index = index;
            JSONObject jsonTemp = hour.getJSONObject("temperatura");
            temperature = jsonTemp.getDouble("valor");
            feelsLike = jsonTemp.getDouble("sensacion");
            dewPoint = jsonTemp.getDouble("rocio");
            JSONObject jsonWind = hour.getJSONObject("viento");
            windSpeed = jsonWind.getInt("velocidad");
            windGusts = jsonWind.getInt("rachas");
            windIcon = jsonWind.getInt("icono");
            humidity = hour.getInt("humedad");
            snowLevel = hour.getInt("cota_nieve");
            precipitation = hour.getDouble("precipitacion");
            // Unlike the other reads, optInt tolerates a missing key and yields 0, so parsing goes
            // on.
            precipitationProbability = hour.optInt("precipitacion_prb", 0);
            pressure = hour.getInt("presion");
            symbol = hour.getInt("simbolo");
            // Example: 0, -3 or 23 become 2, while 1 and 22 are kept.
            if (symbol<=0 || symbol>22) {
                symbol = 2;
            }
            cloudCover = hour.getInt("nubosidad");
            fog = hour.getBoolean("niebla");
            time = hour.getLong("utime");
            uvIndex = hour.getDouble("indice_uv");
            computeDate();
        } catch (JSONException e) {
            // Computed on failure too, so formatTime and getHourOfDay have a date to read.
            computeDate();
        }
    }

    private void computeDate() {
        ZoneId tid = ZoneId.of(day.getTimeZone());
        date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time),tid);
    }

    /**
     * Heavy rain needs symbol 8, 9 or 10 and both thresholds met. Example: with strong-rain 10 and
     * probability 70, an hour with precipitation 12 and probability 80 qualifies; with 12 and 60
     * it does not. The thresholds come through the day's Forecast, which must be non-null for
     * these symbols.
     */
    private boolean isHeavyRain() {
        if (symbol==8 || symbol==9 || symbol==10) {
            RainThresholds notifications = day.getPreviousForecast().getNotifications();
            return precipitation >= notifications.getStrongRain() && precipitationProbability >= notifications.getProbability();
        } else {
            return false;
        }
    }

    /**
     * Asks about the current moment, not this hour's time; the ForNow and animated icon variants
     * use it.
     */
    public boolean isNight() {
        return day.isNightNow();
    }

    public String formatTime(DateTimeFormatter formatter) {
        return date.format(formatter);
    }

    public DayForecast getDay() {
        return day;
    }

    public int getHourOfDay() {
        return date.getHour();
    }

    public long getTime() {
        return time;
    }

    public int getHumidity() {
        return humidity;
    }

    public final boolean isFog() {
        return fog;
    }

    public final int getCloudCover() {
        return cloudCover;
    }

    public int getIndex() {
        return index;
    }

    public double getPrecipitation() {
        return precipitation;
    }

    public int getPressure() {
        return pressure;
    }


    public int getPrecipitationProbability() {
        return precipitationProbability;
    }

    public int getWindGusts() {
        return windGusts;
    }

    public int getAnimatedIcon() {
        boolean night= isNight();
        return resolveAnimatedIcon(night);
    }

    public int getIcon() {
        // Night here follows the day's rules evaluated at this hour's timestamp.
        boolean night = isNightAt(time);

        return resolveIcon(night);
    }

    public int getIconForNow() {
        boolean night = isNight();
        return resolveIcon(night);
    }

    public int getLinearIcon() {
        boolean night = isNightAt(time);
        return resolveLinearIcon(night);
    }

    public int getLinearIconForNow() {
        boolean night = isNight();
        return resolveLinearIcon(night);
    }

    public final double getFeelsLike() {
        return feelsLike;
    }

    public int getSymbol() {
        return symbol;
    }

    public int getWindIconResource() {
        return windIcon;
    }

    public long getDaySunset() {
        return day.getSunset();
    }

    public long getDaySunrise() {
        return day.getSunrise();
    }

    public final double getTemperature() {
        return temperature;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public double getDewPoint() { return dewPoint; }

    public int getSnowLevel() { return snowLevel; }

    /**
     * Order matters: fog with symbol 1 beats heavy rain, which beats the plain lookup indexed by
     * symbol.
     */
    public String getDescription(Resources res) {
        String[] symbolDescriptions = res.getStringArray(R.array.descripcion_simbolo);
        if (fog && symbol==1) {
            return res.getString(R.string.niebla_label);
        } else if(isHeavyRain()) {
            return res.getString(R.string.lluvia_fuerte);
        } else return symbolDescriptions[symbol];
    }

    public String getLongDescription(Resources res) {
        String[] symbolDescriptions = res.getStringArray(R.array.descripcion_simbolo_larga);
        if (fog && symbol==1) {
            return res.getString(R.string.niebla_label);
        } else if(isHeavyRain()) {
            // Each of symbols 8, 9 and 10 has its own long heavy-rain text.
            if (symbol==8) return res.getString(R.string.lluvia_fuerte_largo_8);
            else if (symbol==9) return res.getString(R.string.lluvia_fuerte_largo_9);
            else return res.getString(R.string.lluvia_fuerte_largo_10);
        } else return symbolDescriptions[symbol];
    }

    /* Obtener el símbolo fijo */
    private int resolveIcon(boolean night) {

        // Day and night branches differ only in drawables; for heavy rain at night, symbols 8 and
        // 9 map to the 25 and 26 drawables, while 10 uses the same drawable as by day.
        if (!night) {
            if (fog && symbol == 1) {
                return R.drawable.sol_niebla;
            } else if (isHeavyRain()){
                if (symbol==8) return R.drawable.simbolo_8_b;
                else if (symbol==9) return R.drawable.simbolo_9_b;
                else return R.drawable.simbolo_10_b;
            } else
                return SymbolResources.getInstance().getSymbol(getSymbol());

        } else {
            if (fog && symbol == 1) {
                return R.drawable.luna_niebla;
            } else if (isHeavyRain()){
                if (symbol==8) return R.drawable.simbolo_25_b;
                else if (symbol==9) return R.drawable.simbolo_26_b;
                else return R.drawable.simbolo_10_b;
            }else
                return SymbolResources.getInstance().getSymbolB(getSymbol());
        }
    }


    /* Obtener el símbolo lineal */
    private int resolveLinearIcon(boolean night) {

        if (!night) {
            if (fog && symbol==1) {
                return R.drawable.sol_niebla_lineal;
            }
            else if (isHeavyRain()){
                // Symbols 8 and 9 share one linear heavy-rain drawable and 10 has its own, the
                // same by day and night.
                if (symbol==8 || symbol==9) return R.drawable.simbolo_lineal_8_b;
                else return R.drawable.simbolo_lineal_10_b;
            }
            else return  SymbolResources.getInstance().getLinearSymbol(getSymbol());

        } else {
            if (fog && symbol==1) {
                return R.drawable.luna_niebla_lineal;
            }
            else if (isHeavyRain()){
                if (symbol==8 || symbol==9) return R.drawable.simbolo_lineal_25_b;
                else return R.drawable.simbolo_lineal_10_b;
            }
            else return SymbolResources.getInstance().getLinearSymbolB(getSymbol());

        }
    }

    /**
     * Delegates to the day, so any moment can be tested, not just this hour.
     */
    public boolean isNightAt(long time) {
        return day.isNightAt(time);
    }


    private int resolveAnimatedIcon(boolean night) {

        SymbolResources symbolResources = SymbolResources.getInstance();
        // Fog with symbol 1 uses the plain animated sun or moon; heavy rain uses one animated
        // drawable for 8 and 9 and another for 10.
        if (!night) {
            if (fog && symbol==1) {
                return R.drawable.simbolo_sol_animado;
            }
            else if (isHeavyRain()){
                if (symbol==8 || symbol==9) return R.drawable.simbolo_8_b_animado;
                else return R.drawable.simbolo_10_b_animado;
            }
            else return symbolResources.getAnimatedSymbolA(getSymbol());

        } else {
            if (fog && symbol==1) {
                return R.drawable.simbolo_luna_animado;
            }
            else if (isHeavyRain()){
                if (symbol==8 || symbol==9) return R.drawable.simbolo_25_b_animado;
                else return R.drawable.simbolo_10_b_animado;
            }
            else return symbolResources.getAnimatedSymbolB(getSymbol());

        }
    }

}
