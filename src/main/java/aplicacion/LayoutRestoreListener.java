package aplicacion;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Waits until the RecyclerView finishes a layout pass before placing the chart, so its measured
 * size is known. The listener is removed first so later passes cannot
 * place it again.
 */
class LayoutRestoreListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TiempoActivity activity;
    final RecyclerView recyclerView;
    final ArrayList items;

    LayoutRestoreListener(TiempoActivity activity, RecyclerView recyclerView, ArrayList items) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.items = items;
    }

    @Override
    public void onGlobalLayout() {
        // Runs only once, after the first layout pass
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.posicionarGrafica(recyclerView, items);
    }
}
