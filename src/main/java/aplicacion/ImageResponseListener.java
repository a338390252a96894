/*
 * Receives the bitmap decoded by an image request and puts it into the image view of the article
 * holder given at construction.
 */
package aplicacion;

import android.graphics.Bitmap;

import com.android.volley.Response;

class ImageResponseListener implements Response.Listener<Bitmap> {
    final RedactorActivity.RedactorAdapter adapter;
    final RedactorActivity.RedactorAdapter.ArticleViewHolder holder;

    ImageResponseListener(RedactorActivity.RedactorAdapter adapter, RedactorActivity.RedactorAdapter.ArticleViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onResponse(Bitmap response) {
        holder.image.setImageBitmap(response);
    }
}
