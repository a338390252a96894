/*
 * Handles the send button. It disables the button at once and sends feedback only when there is
 * forecast data, a selected button and a current hour. With no selection it re-enables the button,
 * hides the loader and marks the title red. With no forecast or no current hour it only re-enables
 * the button.
 */
package aplicacion;

import android.view.View;

import forecast.Forecast;
import forecast.HourForecast;

class WeatherFeedbackSendClickListener implements View.OnClickListener {
    final WeatherFeedbackActivity activity;
    final Forecast forecast;

    WeatherFeedbackSendClickListener(WeatherFeedbackActivity weatherFeedbackActivity, Forecast forecast) {
        this.activity = weatherFeedbackActivity;
        this.forecast = forecast;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.sendButton.setClickable(false);
        if (this.forecast != null) {
            HourForecast currentHour = this.forecast.getCurrentHour();
            if (this.activity.selectedTag < 0) {
                this.activity.sendButton.setClickable(true);
                this.activity.loadingBar.setVisibility(View.GONE);
                this.activity.markTitleError();
            } else if (currentHour != null) {
                this.activity.loadingBar.setVisibility(View.VISIBLE);
                this.activity.clearTitleHighlight();
                // A fog hour whose symbol is 1 is reported as offered symbol 0; every other hour
                // sends its own symbol.
                int symbol = (!currentHour.isFog() || currentHour.getSymbol() != 1) ? currentHour.getSymbol() : 0;
                this.activity.sendFeedback(this.activity.meteoId, currentHour.getTime(), symbol, this.activity.selectedTag, currentHour.getWindSpeed());
            } else {
                this.activity.sendButton.setClickable(true);
            }
        } else {
            this.activity.sendButton.setClickable(true);
        }
    }
}
