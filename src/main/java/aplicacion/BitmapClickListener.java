/*
 * Click handler bound to one bitmap; a tap hands that bitmap to the AlertasAdapter's listener
 * through onImageLoaded.
 */
package aplicacion;

import android.graphics.Bitmap;
import android.view.View;

class BitmapClickListener implements View.OnClickListener {
    final AlertasAdapter owner;
    final Bitmap bitmap;

    BitmapClickListener(AlertasAdapter owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onImageLoaded(bitmap);
    }
}
