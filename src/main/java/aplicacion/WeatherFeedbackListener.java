package aplicacion;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Handles the negative answer to the weather-accuracy question: the report screen opens for the
 * card's location.
 */
class WeatherFeedbackListener implements DialogInterface.OnClickListener {
    final RatingClickListener outer;
    WeatherFeedbackListener(RatingClickListener outer) { this.outer = outer; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(outer.owner.activity, WeatherFeedbackActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("meteo_id", outer.owner.location.getId());
        intent.putExtras(b);
        outer.owner.activity.startActivityForResult(intent, 22);
    }
}
