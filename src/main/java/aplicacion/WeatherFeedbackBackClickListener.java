/*
 * Finishes the feedback activity when its toolbar navigation icon is clicked, so nothing is sent.
 */
package aplicacion;

import android.view.View;

class WeatherFeedbackBackClickListener implements View.OnClickListener {
    final WeatherFeedbackActivity activity;

    WeatherFeedbackBackClickListener(WeatherFeedbackActivity weatherFeedbackActivity) {
        this.activity = weatherFeedbackActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.finish();
    }
}
