package aplicacion;

import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Listener que arranca la animación de la imagen al mostrar el diálogo
 */
class ImageAnimationShowListener implements DialogInterface.OnShowListener
{
    final ImageDialogListener listener;
    final ImageView imagen;

    ImageAnimationShowListener(ImageDialogListener dl, ImageView i) {
        this.listener = dl;
        this.imagen = i;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        // Activamos el movimiento de la imagen
        Drawable d = imagen.getDrawable();

        // Drawables that are not Animatable stay static. Starting on show means the animation
        // begins only once the dialog is visible.
        if (d instanceof Animatable)
        {
            ((Animatable)d).start();
        }
    }
}
