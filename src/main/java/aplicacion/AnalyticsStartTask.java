package aplicacion;

import android.app.Application;
import android.os.AsyncTask;

import analytics.AnalyticsTracker;
import config.AppSettings;

/**
 * Started by Aplicacion.onCreate: creates the analytics instance off the main thread and stores
 * the start time of this analytics session (setting "customSessionFA").
 */
class AnalyticsStartTask extends AsyncTask<Void, Void, Void> {
    private final Application application;
    private final AppSettings settings;

    AnalyticsStartTask(Application application) {
        this.application = application;
        // Taken on the calling (main) thread, so the settings instance is not created twice.
        this.settings = AppSettings.getInstance(application);
    }

    @Override
    protected Void doInBackground(Void... params) {
        AnalyticsTracker.getInstance(application);
        settings.setCustomSessionFA(System.currentTimeMillis());
        return null;
    }
}
