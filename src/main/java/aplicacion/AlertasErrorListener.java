package aplicacion;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/*
 * Listener para errores al pedir las alertas mundiales al servidor remoto
 */
class AlertasErrorListener implements Response.ErrorListener {
    final AlertasActivity activity;
    final View view;

    AlertasErrorListener(AlertasActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // No markers are drawn; the loading view is hidden as after a response.
        if (!activity.isFinishing()) {
            view.setVisibility(View.GONE);
        }
    }
}
