/*
 * Dialog cancel handler bound to one WeatherFeedbackActivity, kept so that cancelling the dialog
 * also ends that screen.
 */
package aplicacion;

import android.content.DialogInterface;

// Cancels the dialog and closes the activity
class FeedbackCancelListener implements DialogInterface.OnCancelListener {
    final WeatherFeedbackActivity activity;

    FeedbackCancelListener(WeatherFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.cancel();
        // Finishing after the cancel means backing out of the dialog leaves the activity as well.
        activity.finish();
    }
}
