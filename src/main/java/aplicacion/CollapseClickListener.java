/*
 * Click handler that collapses the previous-hours section of the hourly forecast list and brings
 * the list back to the current hour.
 */
package aplicacion;

import android.view.View;

class CollapseClickListener implements View.OnClickListener {
    final HourlyForecastAdapter.PreviousHoursViewHolder holder;
    final HourlyForecastAdapter adapter;
    final View previousHoursView;

    CollapseClickListener(HourlyForecastAdapter.PreviousHoursViewHolder previousHoursViewHolder, HourlyForecastAdapter hourlyForecastAdapter, View view) {
        this.holder = previousHoursViewHolder;
        this.adapter = hourlyForecastAdapter;
        this.previousHoursView = view;
    }

    @Override
    public void onClick(View view) {
        // Clears the adapter's shared expansion state first, so the notifyDataSetChanged call at
        // the end rebinds every row with the collapsed values.
        this.adapter.expandedPosition = -1;
        this.adapter.hasPrevious = false;
        // Height zero hides the previous-hours view; the params object is edited in place, with no
        // setLayoutParams call.
        this.previousHoursView.getLayoutParams().height = 0;
        // Scrolls to the current hour before the full rebind.
        this.adapter.layoutManager.scrollToPosition(this.adapter.getCurrentHourPosition());
        this.adapter.notifyDataSetChanged();
    }
}
