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
        // Points two constraint fields of movableView at button3, then redraws the wind chart.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.holder.movableView.getLayoutParams();
        layoutParams.d = R.id.button3;
        layoutParams.g = R.id.button3;
        // The changed params must be set back for the new constraints to take effect.
        this.holder.movableView.setLayoutParams(layoutParams);
        this.holder.updateWindChart();
    }
}
