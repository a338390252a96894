package aplicacion;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the chart's date title on the day of the first visible hour. Each hour column carries its
 * day label as the view tag (TiempoHourlyAdapter).
 */
class HourScrollListener extends RecyclerView.OnScrollListener {

    final HorasActivity activity;
    final TextView dateTitle;

    HourScrollListener(HorasActivity activity, TextView dateTitle) {
        this.activity = activity;
        this.dateTitle = dateTitle;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        View column = layoutManager.findViewByPosition(first);
        if (column != null && column.getTag() instanceof String
                && !column.getTag().equals(dateTitle.getText().toString())) {
            dateTitle.setText((String) column.getTag());
        }
    }
}
