/*
 * Tap on a loaded alert image: sends its bitmap to the listener of the AlertasAdapter behind the
 * owning ImageLoadedListener.
 */
package aplicacion;

import android.graphics.Bitmap;
import android.view.View;

class PreviewClickListener implements View.OnClickListener {
    final ImageLoadedListener owner;
    final Bitmap bitmap;

    PreviewClickListener(ImageLoadedListener owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(View view) {
        owner.owner.listener.onImageLoaded(bitmap);
    }
}
