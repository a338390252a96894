/*
 * Tells the news grid how many spans each position takes, from NoticiasActivity's grid flag,
 * tablet flag, screen orientation and the adapter's item count.
 */
package aplicacion;

import android.content.res.Configuration;

import androidx.recyclerview.widget.GridLayoutManager;

class NoticiasSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final NoticiasActivity activity;

    NoticiasSpanSizeLookup(NoticiasActivity noticiasActivity) {
        this.activity = noticiasActivity;
    }

    @Override
    public int getSpanSize(int i) {
        // Default of 2, kept for the first and last positions in grid mode.
        int i2 = 2;
        // Two-column mode: position 0 and position newsAdapter.getItemCount() - 1 take 2 spans, all others
        // take 1.
        if (this.activity.gridView) {
            if (!(i == 0 || i == this.activity.newsAdapter.getItemCount() - 1)) {
                i2 = 1;
            }
            return i2;
        } else if (i == 0 && this.activity.isTablet && this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape on tablets, positions 0 and 1
            // take 1 span each.
            return 1;
        } else {
            // Example on a tablet in landscape, list mode: positions 0 and 1 give 1 each, and
            // position 2 onward gives 2.
            if (i == 1 && this.activity.isTablet && this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return 1;
            }
            return 2;
        }
    }
}
