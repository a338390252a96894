/*
 * Click handler for the chart row's fourth button: it anchors movableView's left and right edges
 * to button4, centring it under that button, and redraws the holder's chart with rain data.
 */
package aplicacion;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import aplicacion.tiempo.R;

class LayoutButton4ClickListener implements View.OnClickListener {
    final HourlyForecastAdapter.ChartViewHolder holder;
    final HourlyForecastAdapter adapter;

    LayoutButton4ClickListener(HourlyForecastAdapter.ChartViewHolder chartViewHolder, HourlyForecastAdapter hourlyForecastAdapter) {
        this.holder = chartViewHolder;
        this.adapter = hourlyForecastAdapter;
    }

    @Override
    public void onClick(View view) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.holder.movableView.getLayoutParams();
        layoutParams.leftToLeft = R.id.button4;
        layoutParams.rightToRight = R.id.button4;
        // Reassigning the edited params requests a new layout, so the move shows.
        this.holder.movableView.setLayoutParams(layoutParams);
        this.holder.updateRainChart();
    }
}
