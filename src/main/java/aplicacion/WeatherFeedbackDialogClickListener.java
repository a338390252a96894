/*
 * Dialog button listener for the feedback screen that cancels the dialog whichever button was
 * pressed, since the which argument is ignored.
 */
package aplicacion;

import android.content.DialogInterface;

class WeatherFeedbackDialogClickListener implements DialogInterface.OnClickListener {
    final WeatherFeedbackActivity activity;

    WeatherFeedbackDialogClickListener(WeatherFeedbackActivity weatherFeedbackActivity) {
        this.activity = weatherFeedbackActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
