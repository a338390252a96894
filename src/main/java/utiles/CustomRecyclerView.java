/*
 * A RecyclerView that stops a running fling as soon as a new finger touches it. It then passes the
 * event on, so normal touch handling still decides whether to intercept.
 */
package utiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // SETTLING means the list is still moving from an earlier fling, which this stops,
                // so the new touch starts from a halted list.
                if (getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    this.stopScroll();
                }
        }
        return super.onInterceptTouchEvent(event);
    }
}
