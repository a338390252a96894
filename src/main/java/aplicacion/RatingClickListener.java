/*
 * Handles the current-weather feedback button. It logs a click event, then, unless the activity is
 * finishing, shows one of two dialogs. Within an hour of the stored feedback time it shows a wait
 * notice with an OK button; otherwise it asks a yes/no question whose buttons go to the two
 * feedback listeners.
 */
package aplicacion;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import aplicacion.tiempo.R;

// ForecastAdapter

class RatingClickListener implements View.OnClickListener {
  final ForecastAdapter.CurrentWeatherHolder holder;
  final ForecastAdapter owner;
  RatingClickListener(ForecastAdapter.CurrentWeatherHolder _holder, ForecastAdapter _owner) { holder = _holder; owner = _owner; }
  @Override
  public void onClick(final View v) {
    owner.analytics.sendEvent("prediccion_actual", "wfeedback");
    final long lastFeedbackTime = owner.settings.getFeedbackTime();
    final long currentTime = System.currentTimeMillis();
    final long elapsed = currentTime - lastFeedbackTime;
    if( !owner.activity.isFinishing() ) {
      // One hour in milliseconds, 3,600,000; a feedback time exactly one hour old already takes
      // the question branch.
      if (elapsed < 60 * 60 * 1000L) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        // The value is in minutes: elapsed 900,000 ms is 15 minutes, which leaves 60 - 15 = 45 for
        // the ya_valorado format.
        final long toNextDays = 60 - (elapsed / 1000 / 60);
        final String message = String.format(owner.activity.getResources().getString(R.string.ya_valorado), toNextDays);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.ok, new MeteoDismissListener(this));
        final AlertDialog dialog = builder.create();
        dialog.show();
      } else {
        final AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setMessage(owner.rs.getString(R.string.logro_06_desc));
        builder.setNegativeButton(R.string.no, new WeatherFeedbackListener(this));
        builder.setPositiveButton(R.string.si, new WeatherFeedbackDialogListener(this));
        final AlertDialog dialog = builder.create();
        dialog.show();
      }
    }
  }

}
