package aplicacion;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Waits until the RecyclerView finishes a layout pass before restoring the scroll position, so the
 * restore runs with children laid out. The listener is removed first so later passes cannot
 * restore again.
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
        activity.restoreScrollPosition(recyclerView, items);
    }
}
