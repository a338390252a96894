/*
 * Volley success callback that sets the downloaded bitmap on the image view of the news holder it
 * was created for.
 */
package aplicacion;

import android.graphics.Bitmap;

import com.android.volley.Response;

class GImageLoadListener implements Response.Listener<Bitmap> {

    final ForecastAdapter owner;
    final ForecastAdapter.NewsHolder holder;

    GImageLoadListener(ForecastAdapter owner, ForecastAdapter.NewsHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onResponse(Bitmap result) {
        holder.imageView.setImageBitmap(result);
    }
}
