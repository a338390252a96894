/*
 * Locale and time-format helpers. applyLocale reads the language id from AppSettings, installs it
 * as the JVM default and in the resource configuration, and returns the context callers must use
 * afterwards. The formatter getters choose 24-hour or 12-hour patterns from the device setting and
 * build a new formatter on each call. The singleton holds no state.
 */
package utiles;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.DateFormat;

import config.AppSettings;

import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;

public class DateTimeUtils {

    private static DateTimeUtils instance;

    public static DateTimeUtils getInstance() {
        if (null == instance) {
            instance = new DateTimeUtils();
        }
        return instance;
    }

    /**
     * An id is split at its first underscore into language and country, so "es_AR" gives "es" and
     * "AR", while "pt" gives a language only. From API 24 a new configuration context is returned;
     * before that, the existing resources are updated in place and the same context comes back.
     */
    public static Context applyLocale(Context context) {
        String locale = AppSettings.getInstance(context).getIdiomaId();

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale newLocale;

        if (!locale.contains("_")) {
            newLocale = new Locale(locale);
        } else {
            newLocale = new Locale(locale.substring(0 , locale.indexOf("_")),
                    locale.substring(locale.indexOf("_") + 1));
        }
        Locale.setDefault(newLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale);
        } else {
            configuration.locale = newLocale;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(configuration);
        } else {
            resources.updateConfiguration(configuration,
                    context.getResources().getDisplayMetrics());
            return context;
        }
    }

    /**
     * The 12-hour pattern has no minutes: 14:30 prints as "2 PM" in an English locale and as
     * "14:30" in 24-hour mode.
     */
    public DateTimeFormatter getHourMinuteFormatter(Context context){
        if (DateFormat.is24HourFormat(context)) {
            return new DateTimeFormatterBuilder().appendPattern("HH:mm").toFormatter();
        } else {
            return new DateTimeFormatterBuilder().appendPattern("h a").toFormatter();
        }
    }

    public DateTimeFormatter getHourFormatter(Context context){
        if (DateFormat.is24HourFormat(context)) {
            return new DateTimeFormatterBuilder().appendPattern("H").toFormatter();
        } else {
            return new DateTimeFormatterBuilder().appendPattern("h").toFormatter();
        }
    }

    public DateTimeFormatter getTimeFormatter(Context context){
        if (DateFormat.is24HourFormat(context)) {
            return new DateTimeFormatterBuilder().appendPattern("HH:mm").toFormatter();
        } else {
            return new DateTimeFormatterBuilder().appendPattern("h:mm a").toFormatter();
        }
    }
}
