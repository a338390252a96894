/*
 * Handles a dialog button for WeatherFeedbackActivity: the click cancels the dialog, then finishes
 * the activity that showed it.
 */
package aplicacion;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final WeatherFeedbackActivity activity;

    DialogCancelListener(WeatherFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.finish();
    }
}
