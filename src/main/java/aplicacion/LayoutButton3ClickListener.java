/*
 * Click handler for the chart row's third button: it moves movableView under button3 and has the
 * holder redraw its chart with wind data.
 */
package aplicacion;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import aplicacion.tiempo.R;

class LayoutButton3ClickListener implements View.OnClickListener {
    final HourlyForecastAdapter.ChartViewHolder holder;
    final HourlyForecastAdapter adapter;

    LayoutButton3ClickListener(HourlyForecastAdapter.ChartViewHolder chartViewHolder, HourlyForecastAdapter hourlyForecastAdapter) {
        this.holder = chartViewHolder;
        this.adapter = hourlyForecastAdapter;
    }

    @Override
    public void onClick(View view) {
        // Points the left and right constraints of movableView at button3, then redraws the wind chart.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.holder.movableView.getLayoutParams();
        // Constraining both the left and right edges to the same view centres movableView
        // horizontally on button3.
        layoutParams.leftToLeft = R.id.button3;
        layoutParams.rightToRight = R.id.button3;
        // Reassigning the edited params requests a new layout, so the move takes effect on screen.
        this.holder.movableView.setLayoutParams(layoutParams);
        this.holder.updateWindChart();
    }
}
