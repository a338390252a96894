/*
 * Puts the bitmap that Volley delivers straight into the activity's profileImage view, holding the
 * activity only to reach that view.
 */
package aplicacion;

import android.graphics.Bitmap;

import com.android.volley.Response;

class ArticleImageListener implements Response.Listener<Bitmap> {
    final ArticuloActivity activity;

    ArticleImageListener(ArticuloActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Bitmap response) {
        activity.profileImage.setImageBitmap(response);
    }
}
