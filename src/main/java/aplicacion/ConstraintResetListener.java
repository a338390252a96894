/*
 * Click handler for a chart row. It re-anchors the holder's movable view so its left and right
 * edges align with button2's, applies the changed layout params, then has the holder redraw its
 * temperature chart.
 */
package aplicacion;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import aplicacion.tiempo.R;

class ConstraintResetListener implements View.OnClickListener {
    final HourlyForecastAdapter.ChartViewHolder holder;
    final HourlyForecastAdapter host;

    ConstraintResetListener(HourlyForecastAdapter.ChartViewHolder _holder, HourlyForecastAdapter host2) {
        holder = _holder;
        host = host2;
    }

    @Override
    public void onClick(View v) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.movableView.getLayoutParams();
        params.leftToLeft = R.id.button2;
        params.rightToRight = R.id.button2;
        holder.movableView.setLayoutParams(params);
        holder.updateTempChart();
    }

}
