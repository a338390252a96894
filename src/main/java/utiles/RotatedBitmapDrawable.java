/*
 * Draws a bitmap rotated by a fixed angle about the centre of a pivot bitmap.
 */
package utiles;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

final class RotatedBitmapDrawable extends BitmapDrawable {

    final float rotationDegrees;
    final Bitmap pivotBitmap;

    RotatedBitmapDrawable(Resources res, Bitmap bitmap, float rotationDegrees, Bitmap pivotBitmap) {
        super(res, bitmap);

        this.rotationDegrees = rotationDegrees;
        this.pivotBitmap = pivotBitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore bracket the rotation so that later drawing on the same canvas is not
        // rotated.
        canvas.save();
        canvas.rotate(rotationDegrees, pivotBitmap.getWidth() / 2,
                pivotBitmap.getHeight() / 2);
        super.draw(canvas);
        canvas.restore();
    }
}
