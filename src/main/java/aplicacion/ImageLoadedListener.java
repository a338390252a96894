/*
 * Volley success callback for an alert's extra-info image. It reveals the image and zoom views,
 * stores the bitmap in the AlertDetail, hides the placeholder, shows the bitmap, and wires a tap
 * on the image to PreviewClickListener with the same bitmap.
 */
package aplicacion;

import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.Response;

import alertas.AlertDetail;

class ImageLoadedListener implements Response.Listener<Bitmap> {
    final AlertasAdapter owner;
    final AlertDetail listener;
    final AlertasAdapter.AlertaViewHolder holder;
    final View placeholder;

    ImageLoadedListener(AlertasAdapter owner, AlertasAdapter.AlertaViewHolder holder, AlertDetail listener, View placeholder) {
        this.owner = owner;
        this.holder = holder;
        this.listener = listener;
        this.placeholder = placeholder;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        holder.masInfoImage.setVisibility(View.VISIBLE);
        holder.zoomImage.setVisibility(View.VISIBLE);
        listener.setImage(bitmap);
        // The placeholder is optional; when null, nothing needs hiding.
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
        holder.masInfoImage.setImageBitmap(bitmap);
        holder.masInfoImage.setOnClickListener(new PreviewClickListener(this, bitmap));
    }
}
