/*
 * On a failed image request, clears the satellite image and hides the loading bar.
 */
package aplicacion;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SateliteErrorListener implements Response.ErrorListener {

    final SateliteImagenActivity activity;

    SateliteErrorListener(SateliteImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError result) {
        // Resource id 0 removes any image shown before.
        activity.satelliteImage.setImageResource(0);
        activity.loadingBar.setVisibility(View.GONE);
    }
}
