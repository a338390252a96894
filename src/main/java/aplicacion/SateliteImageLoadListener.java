/*
 * On a successful image request, shows the downloaded bitmap in the satellite image view and hides
 * the loading bar, as the error listener does on failure.
 */
package aplicacion;

import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.Response;

class SateliteImageLoadListener implements Response.Listener<Bitmap> {

    final SateliteImagenActivity activity;

    SateliteImageLoadListener(SateliteImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Bitmap result) {
        activity.satelliteImage.setImageBitmap(result);
        activity.loadingBar.setVisibility(View.GONE);
    }
}
