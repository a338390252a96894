/*
 * Starts the image view's drawable animation when the dialog appears, so the animation plays only
 * once the dialog is on screen.
 */
package aplicacion;

import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class AlertasDialogShowListener implements DialogInterface.OnShowListener {

    final AlertasActivity activity;
    final ImageView imageView;

    AlertasDialogShowListener(AlertasActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Drawable drawable = imageView.getDrawable();
        // A drawable that is not Animatable is left alone, so a static image shows without error.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
