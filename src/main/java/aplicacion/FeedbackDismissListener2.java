package aplicacion;

import android.content.DialogInterface;

/**
 * Dismiss listener for the feedback dialog; dismissal triggers no action.
 */
class FeedbackDismissListener2 implements DialogInterface.OnDismissListener {

    final WeatherFeedbackActivity activity;

    FeedbackDismissListener2(WeatherFeedbackActivity parent) {

        this.activity = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
