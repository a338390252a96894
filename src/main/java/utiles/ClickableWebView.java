/*
 * Turns short taps on this WebView into clicks and reports taps on images through a
 * MessageCallback. Every constructor calls setupListeners, so the view listens to its own touch
 * and click events. onTouch times each press, and a press shorter than 200 ms calls performClick.
 * That click reaches onClick, which asks the WebView what is under the last touch and passes the
 * image's extra data to the listener registered through setOnWebViewClickListener.
 */
package utiles;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.Calendar;

public class ClickableWebView extends WebView implements View.OnClickListener, View.OnTouchListener{

    private long lastDownTime;
    private MessageCallback listener;

    public ClickableWebView(Context context) {
        super(context);
        setupListeners();
    }

    public ClickableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public ClickableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListeners();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClickableWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupListeners();
    }

    public ClickableWebView(Context context, AttributeSet attrs, int defStyleAttr,
                            boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        setupListeners();
    }

    private void setupListeners() {
        this.setOnClickListener(this);
        this.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {
        // The hit test reflects the most recent touch, so this relies on being reached from
        // performClick in onTouch.
        WebView.HitTestResult result = getHitTestResult();
        try {
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                listener.onMessage(result.getExtra());
            }
        }
        catch (Exception e){
            Log.w("ClickableWebView", "Image click not handled", e);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press start is kept in a field so the matching ACTION_UP can measure how
                // long the press lasted.
                lastDownTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                Long click = Calendar.getInstance().getTimeInMillis()-lastDownTime;
                // For example, a press from 1000 ms to 1150 ms lasts 150 ms and counts as a click;
                // one lasting 250 ms does not.
                if(click < 200)
                    performClick();
        }
        // Returning false leaves the event unconsumed, so the WebView still scrolls and handles
        // links as usual.
        return false;
    }

    public void setOnWebViewClickListener(MessageCallback i){
        listener = i;
    }
}
