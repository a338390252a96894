package requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import config.AppSettings;

/**
 * The launcher's start-up request. At most once a day (setting "checkVersion" holds the time of
 * the last answered check) it asks the app's service which version is in production and stores it
 * as "versionProduccion"; a value above 288, this version, shows the update prompts in
 * MenuNavegador and ForecastAdapter. The first commit names no address for this request; it is
 * asked of the forecast service host, and its reply is {"version": int}. A reply without it keeps
 * the stored value; a failed request is tried again at the next start.
 */
public class AppRequests {
    private static final String VERSION_URL = "https://services.weather.example/app/version/v1/android.json";
    private static final long CHECK_INTERVAL = 86400000L; // 24 h

    private final Context context;
    private final AppSettings settings;

    public AppRequests(Context context) {
        this.context = context.getApplicationContext();
        this.settings = AppSettings.getInstance(context);
    }

    public void start() {
        if (System.currentTimeMillis() - settings.getCheckVersion() < CHECK_INTERVAL) {
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, VERSION_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        settings.setVersionProduccion(response.optInt("version", settings.getVersionProduccion()));
                        settings.setCheckVersion(System.currentTimeMillis());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing stored: the check runs again at the next start.
                    }
                });
        request.setShouldCache(false);
        RequestManager.getInstance(context).add(request, RequestTag.VERSION);
    }
}
