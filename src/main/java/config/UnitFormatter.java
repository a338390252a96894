/*
 * Converts raw weather values into the user's units and formats them as display strings. The
 * shared instance copies the five unit indices from AppSettings, and the matching symbols and
 * templates from resources, when it is built; every method then works from that snapshot. The get
 * and convert methods do the arithmetic, and the format methods combine their results with the
 * stored symbols or templates. A settings change shows only after reload builds a new instance and
 * callers fetch it again through getInstance.
 */
package config;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import aplicacion.tiempo.R;

import utiles.AppUtils;

public class UnitFormatter {

    private static UnitFormatter instance;

    private String gustsText;
    private String gustsHoursText;
    private String feelsLikeText;
    private String rainSymbol;
    private String pressureSymbol;
    private String lengthSymbol;
    private String windSpeedSymbol;
    private String windSpeedPlainSymbol;
    private String temperatureSymbol;
    private String[] windDirections;
    private String percentageFormat;
    private String degreesTemplate;
    private String kelvinTemplate;

    private int temperatureUnit;
    private int windUnit;
    private int rainUnit;
    private int pressureUnit;
    private int lengthUnit;

    /**
     * Both are set from the screen type in the constructor. Together they choose the wind
     * direction names and decide whether formatFullWindSpeed adds the unit.
     */
    private boolean useLongWindNames;
    private boolean useShortWindNames;

    private UnitFormatter(Context context) {
        AppSettings settings = AppSettings.getInstance(context);
        lengthUnit = settings.getUnidadLongitud();
        temperatureUnit = settings.getUnidadTemperatura();
        windUnit = settings.getUnidadVelocidad();
        rainUnit = settings.getUnidadPrecipitacion();
        pressureUnit = settings.getUnidadPresion();

        useLongWindNames = AppUtils.isTabletScreen(context);
        useShortWindNames = AppUtils.isSmallWidth(context);

        Resources res = context.getResources();
        feelsLikeText = res.getString(R.string.sensacion_de);
        // Each unit index picks an entry from its resource array, so an index past the end of the
        // array throws ArrayIndexOutOfBoundsException here.
        windSpeedSymbol = res.getStringArray(R.array.velocidad_simbolo)[windUnit];
        gustsText = res.getString(R.string.rachas_de);
        gustsHoursText = res.getString(R.string.prox_horas_rachas);
        rainSymbol = res.getStringArray(R.array.lluvia_simbolo)[rainUnit];
        percentageFormat = res.getString(R.string.percentage);
        pressureSymbol = res.getStringArray(R.array.presion_simbolo)[pressureUnit];
        lengthSymbol = res.getStringArray(R.array.longitud_simbolo)[lengthUnit];
        windSpeedPlainSymbol = res.getStringArray(R.array.velocidad_simbolo_no_plantilla)[windUnit];
        temperatureSymbol = res.getStringArray(R.array.temperatura_simbolo)[temperatureUnit];
        degreesTemplate = res.getString(R.string.grados_plantilla);
        kelvinTemplate = res.getString(R.string.kelvin_plantilla);
        // Short direction names are used only on a non-tablet screen of small width; tablets and
        // every other screen get the long names.
        if (useLongWindNames) {
            windDirections = res.getStringArray(R.array.viento_direccion_largo);
        } else {
            if (useShortWindNames) {
                windDirections = res.getStringArray(R.array.viento_direccion);
            } else {
                windDirections = res.getStringArray(R.array.viento_direccion_largo);
            }
        }
    }

    public static UnitFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new UnitFormatter(context);
        }
        return instance;
    }

    /**
     * Rebuilds the shared instance from the current unit settings
     *
     * @param context The context
     */
    public void reload(Context context) {
        // Only the static field changes. The object reload was called on keeps its old values, so
        // callers must call getInstance again to see the new units.
        instance = new UnitFormatter(context);
    }

    /**
     * The input is in meters. Miles and nautical miles are computed from kilometers and rounded to
     * one decimal: 1500 m gives 1500 / 1000 * 0.621371 * 10 = 9.32, rounded to 9, so 0.9 miles. A
     * unit index with no case returns the value unchanged.
     */
    public double convertLength(double value) {
        switch (lengthUnit) {
            case 0://meters
                break;
            case 1://feet
                value = (value * 3.28084d);
                break;
            case 2://Miles
                value = (Math.rint(value / 1000 * 0.621371d * 10d) / 10d);
                break;
            case 3://Nautical Miles
                value = (Math.rint(value / 1000 * 0.5399568d * 10d) / 10d);
                break;
            case 4://Inches
                value = (value * 39.3701d);
                break;
            case 5://Yards
                value = (value * 1.09361d);
                break;
        }
        return value;
    }

    /**
     * The input is in millibars. The * 10d / 10d steps cancel, so the result is simply rounded to
     * a whole number: 1013 gives 760 mmHg or 30 InHg, and integer division gives 101 kPa. Millibar
     * and hectoPascal return the value as given.
     */
    public int convertPressure(int value) {
        switch (pressureUnit) {
            case 0://milibar
                break;
            case 1://mmHg
                value = (int) Math.round(value * 0.75 * 10d / 10d);
                break;
            case 2://InHg
                value = (int) Math.round(value * 0.02953 * 10d / 10d);
                break;
            case 3://kiloPascal
                value = value / 10;
                break;
            case 4://hectoPascal
                break;
        }
        return value;
    }

    /**
     * The input is in Celsius. For 21.6 the results are 22, then 71 for Fahrenheit (21.6 * 9 / 5 +
     * 32 = 70.88), then 295 for Kelvin (294.75). An unknown unit truncates instead of rounding.
     */
    public int getTemperature(double value) {
        switch (temperatureUnit) {
            case 0://celsius
                return (int) Math.round(value);
            case 1://fahrenheit
                return (int) Math.round(value * 9d / 5d + 32.0d);
            case 2://kelvin
                return (int) Math.round(value + 273.15d);
            default:
                return (int) value;
        }
    }

    /**
     * The input is in km/h. For 36 the results are 36 km/h, 10 m/s, 22 MPH (22.37), 19 knots
     * (19.44) and Beaufort 5. Each Beaufort bound is inclusive, so exactly 38 is still 5 and 38.1
     * is 6.
     */
    public int getWindSpeed(double value) {
        switch (windUnit) {
            case 0://KM/h
                return (int) Math.round(value);
            case 1://m/s
                return (int) Math.round(value * 1000 / 3600);
            case 2://MPH
                return (int) Math.round(value / 1.609344d);
            case 3://nudos
                return (int) Math.round(value * 0.539957d);
            case 4://Beaufort
                if (value <= 1.0D) {
                    return 0;
                } else if (value <= 5.0D) {
                    return 1;
                } else if (value <= 11.0D) {
                    return 2;
                } else if (value <= 19.0D) {
                    return 3;
                } else if (value <= 28.0D) {
                    return 4;
                } else if (value <= 38.0D) {
                    return 5;
                } else if (value <= 49.0D) {
                    return 6;
                } else if (value <= 61.0D) {
                    return 7;
                } else if (value <= 74.0D) {
                    return 8;
                } else if (value <= 88.0D) {
                    return 9;
                } else if (value <= 102.0D) {
                    return 10;
                } else if (value <= 117.0D) {
                    return 11;
                } else {
                    return 12;
                }
            default:
                return (int) Math.round(value);
        }
    }

    /**
     * The input is in millimeters. mm and liters keep one decimal up to 10 and use whole numbers
     * above it: 3.46 gives 3.5, and 12.34 gives 12.0. Inches keep three decimals, so 10 mm gives
     * 0.394. An unknown unit returns the value unrounded.
     */
    public double convertRain(double value) {
        double aux;
        switch (rainUnit) {
            case 0://mm
                aux = Math.round(value * 10);
                aux = aux / 10.0D;
                if (aux > 10.0D) aux = (double) Math.round(aux);
                return aux;
            case 1://inches
                value = (Math.round(value * 0.0393701d * 1000d) / 1000d);
                return value;
            case 2://liters
                aux = Math.round(value * 10);
                aux = aux / 10.0D;
                if (aux > 10.0D) aux = (double) Math.round(aux);
                return aux;
        }
        return value;
    }

    /**
     * The converted length is cast to int, which drops the fraction, so 3.7 feet shows as 3.
     */
    public String formatLength(int value) {
        return (int) convertLength(value) + " " + lengthSymbol;
    }

    public String formatPressure(int value) {
        return convertPressure(value) + " " + pressureSymbol;
    }

    public String formatPercentage(int value) {
        return String.format(percentageFormat, value);
    }

    public String formatRain(double value) {
        value = convertRain(value);
        // Values under 10 print as Java's double text, such as 3.5 or 0.0. From 10 up the fraction
        // is dropped, so 12.0 prints as 12.
        if (value < 10) {
            return value + " " + rainSymbol;
        } else {
            int rain = (int) value;
            return rain + " " + rainSymbol;
        }
    }

    /**
     * Puts the unit on a second line, using windSpeedPlainSymbol as literal text rather than as a
     * format template.
     */
    public String formatRangeLines(double min, double max) {
        return formatWindRange(min, max) + "\n" + windSpeedPlainSymbol;
    }

    public String formatGusts(double value) {
        return String.format(gustsText, formatWindSpeed(value));
    }

    /**
     * Units 0 and 1 use the degrees template; 2 and any higher index use the Kelvin template.
     */
    public String formatTemperatureGusts(double value) {
        int aux = getTemperature(value);
        if (temperatureUnit < 2)
            return String.format(degreesTemplate, aux);
        else
            return String.format(kelvinTemplate, aux);
    }

    public String formatGustHours(double value) {
        return String.format(gustsHoursText, formatWindSpeed(value));
    }

    /**
     * Fills the feels-like template with the templated temperature text and parses the result as
     * HTML, so markup in the template becomes styling.
     */
    public Spanned formatFeelsLikeHtml(double value) {
        return Html.fromHtml(String.format(feelsLikeText, formatTemperatureGusts(value)));
    }

    /**
     * Same as formatFeelsLikeHtml, but the template is filled with the number and unit symbol from
     * formatTemperature.
     */
    public Spanned formatFeelsLikeSymbolHtml(double value) {
        return Html.fromHtml(String.format(feelsLikeText, formatTemperature(value)));
    }

    /**
     * -1 is mapped to index 7. Any other direction indexes the array directly and must lie within
     * its bounds.
     */
    public String getWindDirection(int direction) {
        if (direction == -1) {
            return windDirections[7];
        } else {
            return windDirections[direction];
        }
    }

    /**
     * The symbol is appended with no space, unlike the length, pressure and rain formats.
     */
    public String formatTemperature(double value) {
        return getTemperature(value) + temperatureSymbol;
    }

    /**
     * windSpeedSymbol serves as a format template here and is filled with the converted integer
     * speed.
     */
    public String formatWindSpeed(double value) {
        return String.format(windSpeedSymbol, getWindSpeed(value));
    }

    /**
     * Only a non-tablet screen of small width gets the bare range. Otherwise the range text goes
     * into windSpeedSymbol, which then receives a String where formatWindSpeed passes an int, so
     * its conversion must accept both.
     */
    public String formatFullWindSpeed(double s1, double s2) {
        if (useLongWindNames) {
            return String.format(windSpeedSymbol, formatWindRange(s1, s2));
        } else {
            if (useShortWindNames) {
                return formatWindRange(s1, s2);
            } else {
                return String.format(windSpeedSymbol, formatWindRange(s1, s2));
            }
        }
    }

    /**
     * Each end is converted separately with getWindSpeed, so in km/h the values 10.4 and 25.6 give
     * "10 - 26".
     */
    public String formatWindRange(double s1, double s2) {
        return getWindSpeed(s1) + " - " + getWindSpeed(s2);
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
