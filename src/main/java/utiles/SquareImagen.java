/*
 * An image view whose measured height always equals its measured width.
 */
package utiles;

import android.content.Context;
import android.util.AttributeSet;

public class SquareImagen extends androidx.appcompat.widget.AppCompatImageView {

    public SquareImagen(Context ct) {
        super(ct);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width comes from the normal measure pass and is reused as the height.
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }

    public SquareImagen(Context ct, AttributeSet attributes) {
        super(ct, attributes);
    }

}
