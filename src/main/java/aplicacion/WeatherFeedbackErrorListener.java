/*
 * Volley error handler for the feedback request: it makes the send button clickable again, hides
 * the progress bar and shows the service error.
 */
package aplicacion;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WeatherFeedbackErrorListener implements Response.ErrorListener {
    final WeatherFeedbackActivity activity;

    WeatherFeedbackErrorListener(WeatherFeedbackActivity weatherFeedbackActivity) {
        this.activity = weatherFeedbackActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Skipped while the activity is finishing, so the views of a closing screen are not
        // touched.
        if (!this.activity.isFinishing()) {
            this.activity.sendButton.setClickable(true);
            this.activity.loadingBar.setVisibility(View.GONE);
            this.activity.showServiceError();
        }
    }
}
