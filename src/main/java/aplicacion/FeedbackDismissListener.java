/*
 * Dismiss handler for a WeatherFeedbackActivity dialog; it keeps the activity reference but takes
 * no action when the dialog is dismissed.
 */
package aplicacion;

import android.content.DialogInterface;

class FeedbackDismissListener implements DialogInterface.OnDismissListener {
    final WeatherFeedbackActivity activity;

    FeedbackDismissListener(WeatherFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
