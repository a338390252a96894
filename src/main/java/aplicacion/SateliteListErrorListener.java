package aplicacion;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * When the satellite list cannot be read, the image is cleared and the loading bar hidden.
 */
class SateliteListErrorListener implements Response.ErrorListener {
    final SateliteImagenActivity activity;

    SateliteListErrorListener(SateliteImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Resource id 0 removes the current image.
        activity.satelliteImage.setImageResource(0);
        activity.loadingBar.setVisibility(View.GONE);
    }
}
