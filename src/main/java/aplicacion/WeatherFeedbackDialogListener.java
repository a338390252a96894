/*
 * Positive answer to the weather feedback question: it closes the dialog, logs a
 * weather_correct/superb event and unlocks the report achievement on the current-weather holder.
 */
package aplicacion;

import android.content.DialogInterface;

class WeatherFeedbackDialogListener implements DialogInterface.OnClickListener {
    final RatingClickListener outer;
    WeatherFeedbackDialogListener(RatingClickListener outer) { this.outer = outer; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        outer.owner.analytics.sendEvent("weather_correct", "superb");
        outer.holder.unlockReportAchievement();
    }
}
