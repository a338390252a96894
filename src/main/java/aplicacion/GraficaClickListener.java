package aplicacion;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import aplicacion.tiempo.R;

/**
 * Chart button of the tablet hourly list. It shows the chart and hides the toolbar, the reverse of
 * HorasActivity.onBackPressed. The chart is built the first time it is shown.
 */
class GraficaClickListener implements View.OnClickListener {

    final HorasActivity activity;

    GraficaClickListener(HorasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.findViewById(R.id.toolbar).setVisibility(View.GONE);
        activity.findViewById(R.id.grafica).setVisibility(View.VISIBLE);
        RecyclerView chart = activity.findViewById(R.id.recycler_grafica);
        if (chart != null && chart.getAdapter() == null) {
            activity.setupGraph();
        }
    }
}
