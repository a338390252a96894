/*
 * Puts a downloaded thumbnail bitmap into the image view of the holder captured at construction.
 */
package aplicacion;

import android.graphics.Bitmap;

import com.android.volley.Response;

class ThumbnailLoadCallback implements Response.Listener<Bitmap> {
    final EquipoActivity.RedactorAdapter outer;
    final EquipoActivity.RedactorAdapter.RedactorHolder holder;

    ThumbnailLoadCallback(EquipoActivity.RedactorAdapter redactorAdapter, EquipoActivity.RedactorAdapter.RedactorHolder redactorHolder) {
        this.outer = redactorAdapter;
        this.holder = redactorHolder;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        // If that holder has since been bound to another row, the bitmap appears on that row.
        this.holder.imageView.setImageBitmap(bitmap);
    }
}
