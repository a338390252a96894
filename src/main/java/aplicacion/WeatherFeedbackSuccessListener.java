/*
 * Volley success handler for the feedback request. It reads the ok flag from the JSON reply and
 * shows either thanks or a service error.
 */
package aplicacion;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppSettings;

class WeatherFeedbackSuccessListener implements Response.Listener<JSONObject> {
    final WeatherFeedbackActivity activity;

    WeatherFeedbackSuccessListener(WeatherFeedbackActivity weatherFeedbackActivity) {
        this.activity = weatherFeedbackActivity;
    }

    @Override
    public void onResponse(JSONObject jSONObject) {
        if (!this.activity.isFinishing()) {
            try {
                // A false ok, a missing key or a value getBoolean can't read all lead to the
                // service error. Only true stores the current time as the feedback time.
                if (jSONObject.getBoolean("ok")) {
                    AppSettings.getInstance(this.activity).setFeedbackTime(System.currentTimeMillis());
                    this.activity.loadingBar.setVisibility(View.GONE);
                    this.activity.showThanks();
                } else {
                    this.activity.loadingBar.setVisibility(View.GONE);
                    this.activity.showServiceError();
                }
            } catch (JSONException e) {
                this.activity.loadingBar.setVisibility(View.GONE);
                this.activity.showServiceError();
            }
            // The send button becomes clickable again on every path, but only while the activity
            // isn't finishing.
            this.activity.sendButton.setClickable(true);
        }
    }
}
