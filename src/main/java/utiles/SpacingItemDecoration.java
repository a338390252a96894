/*
 * Adds even gaps around grid items by position: every item gets right and bottom space, while only
 * the first row gets top space and only the first column gets left space, so inner gaps are not
 * doubled.
 */
package utiles;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    private int spacing;
    private int spanCount;

    public SpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        int position = parent.getChildAdapterPosition(view);

        outRect.right = spacing;
        outRect.bottom = spacing;

        if (position < spanCount) outRect.top = spacing;
        // Example with spanCount 3: position 0 gets all four sides, position 4 only right and
        // bottom.
        if (position % spanCount == 0) outRect.left = spacing;
    }
}
