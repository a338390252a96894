package aplicacion;

import android.view.View;

/**
 * Back arrow of the tablet hourly chart: the activity's back handling hides the chart again.
 */
class HourlyBackClickListener implements View.OnClickListener {

    final HourlyLayoutListener owner;

    HourlyBackClickListener(HourlyLayoutListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.onBackPressed();
    }
}
