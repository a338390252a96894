// Stand-in for the analytics service, which cannot run here: each record is written to the log.
package analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The app's one analytics entry point: screens, events and activity resumes. Callers use several
 * names for the same three records (screen, event, resume); each name below hands on to one of
 * them. The backend is a plain stand-in: every record is written to the log under the tag
 * "AnalyticsTracker". After disable() (or disableAnalytics()) nothing is recorded until it is enabled
 * again; the stored "analytics" setting decides this at each start (Aplicacion.onCreate).
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    private static AnalyticsTracker instance;

    private boolean enabled = true;

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void disable() {
        enabled = false;
    }

    public void disableAnalytics() {
        disable();
    }

    public void enableAnalytics() {
        enabled = true;
    }

    // region Events
    public void sendEvent(String category, String action) {
        record("event", category + "/" + action);
    }

    public void trackEvent(String category, String action) {
        sendEvent(category, action);
    }

    public void logEvent(String category, String action) {
        sendEvent(category, action);
    }

    public void track(String category, String action) {
        sendEvent(category, action);
    }
    // endregion

    // region Screens
    public void trackScreen(Activity activity, String screen) {
        record("screen", screen + " (" + activity.getClass().getSimpleName() + ")");
    }

    public void logScreen(Activity activity, String screen) {
        trackScreen(activity, screen);
    }

    public void sendScreen(Activity activity, String screen) {
        trackScreen(activity, screen);
    }
    // endregion

    // region Activity resumes
    public void register(Activity activity) {
        record("resume", activity.getClass().getSimpleName());
    }

    public void resume(Activity activity) {
        register(activity);
    }

    public void trackResume(Activity activity) {
        register(activity);
    }

    public void onActivityResumed(Activity activity) {
        register(activity);
    }

    /**
     * The main screen's resume also starts a session.
     */
    public void startSession(Activity activity) {
        record("session", activity.getClass().getSimpleName());
        register(activity);
    }
    // endregion

    private void record(String kind, String what) {
        if (enabled) {
            Log.i(TAG, kind + ": " + what);
        }
    }
}
