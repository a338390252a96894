/*
 * Draws a separator drawable after each visible child of a RecyclerView that uses a
 * LinearLayoutManager. onDrawOver runs after the items are drawn, so separators appear on top of
 * them, and the layout orientation chooses between a line under each child and a strip to its
 * right. The drawable's intrinsic height sets the separator thickness in both directions.
 */
package utiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aplicacion.tiempo.R;

public class SeparatorItemDecoration extends RecyclerView.ItemDecoration
{
    private final Drawable separator;

    public SeparatorItemDecoration(Context context)
    {
        separator = ResourcesCompat.getDrawable(context.getResources(), R.drawable.separador_widget, null);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        if (parent.getLayoutManager() != null)
        {
            // The cast requires a LinearLayoutManager or a subclass; any other manager throws.
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            int currentOrientation = layoutManager.getOrientation();
            // When getOrientation() returns 1 the separator goes below each child, otherwise to its right.
            if(currentOrientation == 1)
            {
                drawHorizontal(c, parent);
            } else {
                drawVertical(c, parent);
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent)
    {
        // Strips span the parent's height inside its padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's right margin.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + separator.getIntrinsicHeight();

            separator.setBounds(left, top, right, bottom);
            separator.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent)
    {
        // Lines span the parent's width inside its padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's bottom margin.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + separator.getIntrinsicHeight();

            separator.setBounds(left, top, right, bottom);
            separator.draw(c);
        }
    }
}
