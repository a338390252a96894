/*
 * Dialog cancel listener for the feedback screen that handles a cancel by calling cancel on the
 * dialog it receives.
 */
package aplicacion;

import android.content.DialogInterface;

class WeatherFeedbackCancelListener implements DialogInterface.OnCancelListener {
    final WeatherFeedbackActivity activity;

    WeatherFeedbackCancelListener(WeatherFeedbackActivity weatherFeedbackActivity) {
        this.activity = weatherFeedbackActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.cancel();
    }
}
