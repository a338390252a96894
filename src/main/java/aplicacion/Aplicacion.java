/*
 * Application class with multidex support. Its static block turns on vector drawables from
 * resources before any activity inflates them, and it supplies a WorkManager configuration logging
 * at INFO level. On start it launches analytics in a background task and disables the tracker when
 * the user setting says analytics is off.
 */
package aplicacion;

import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import analytics.AnalyticsTracker;
import config.AppSettings;
import utiles.DateTimeUtils;

public class Aplicacion extends MultiDexApplication
        implements androidx.work.Configuration.Provider {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }

    // Para Android anteriores a la API25.
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Below API 25 a configuration change can reset the locale, so the app's chosen locale is
        // applied again to the base context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            DateTimeUtils.applyLocale(getBaseContext());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The analytics task is started before the setting is checked; when analytics is off, the
        // tracker is disabled right after.
        new AnalyticsStartTask(this).execute();

        AppSettings appSettings = AppSettings.getInstance(this);
        if (!appSettings.isAnalytics()) {
            // Desactivar Analytics.
            AnalyticsTracker analytics = AnalyticsTracker.getInstance(this);
            analytics.disable();
        }
    }
}
