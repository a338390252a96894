/*
 * Volley success callback that sets the downloaded bitmap on one news row's image view; the outer
 * adapter reference is stored but not used on response.
 */
package aplicacion;

import android.graphics.Bitmap;

import com.android.volley.Response;

class NoticiaImageLoadListener implements Response.Listener<Bitmap> {

    final NoticiasActivity.NewsAdapter.NewsViewHolder holder;
    final NoticiasActivity.NewsAdapter outerHolder;

    NoticiaImageLoadListener(NoticiasActivity.NewsAdapter outerHolder, NoticiasActivity.NewsAdapter.NewsViewHolder holder) {
        this.outerHolder = outerHolder;
        this.holder = holder;
    }

    @Override
    public void onResponse(Bitmap result) {
        holder.imageView.setImageBitmap(result);
    }
}
