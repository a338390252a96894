/*
 * A horizontal scroll view with its scroll bar hidden that can delay a scroll until the next
 * layout. setPendingScroll stores an offset, and onLayout applies it once layout has run and the
 * content has a size to scroll over.
 */
package utiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private int pendingScroll = 0;

    public CustomHorizontalScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public void fling(int velocityX){

        super.fling(velocityX);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only positive offsets are applied, so zero or a negative value requests no scroll.
        if(pendingScroll > 0) {
            scrollTo(pendingScroll, 0);
            // Resetting to zero makes the scroll apply once; after setPendingScroll(300), the next
            // layout scrolls to x = 300 and later layouts leave the position alone.
            pendingScroll = 0;
        }
    }

    public void setPendingScroll(int px) {
        pendingScroll = px;
    }
}
