/*
 * Finishes the feedback activity when cancel is clicked; its onDestroy then cancels any pending
 * feedback requests.
 */
package aplicacion;

import android.view.View;

class WeatherFeedbackCancelClickListener implements View.OnClickListener {
    final WeatherFeedbackActivity activity;

    WeatherFeedbackCancelClickListener(WeatherFeedbackActivity weatherFeedbackActivity) {
        this.activity = weatherFeedbackActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.finish();
    }
}
