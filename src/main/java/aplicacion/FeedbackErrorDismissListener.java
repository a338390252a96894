package aplicacion;

import android.content.DialogInterface;

/**
 * Dismiss listener for a dialog in WeatherFeedbackActivity; onDismiss does nothing, so closing the
 * dialog has no side effect.
 */
class FeedbackErrorDismissListener implements DialogInterface.OnDismissListener {

    final WeatherFeedbackActivity activity;

    FeedbackErrorDismissListener(WeatherFeedbackActivity parent) {

        this.activity = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
