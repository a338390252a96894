package widgets;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RemoteViewsErrorListener implements Response.ErrorListener {

    final NewsWidgetCallback2 holder;

    RemoteViewsErrorListener(NewsWidgetCallback2 holder) {
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
