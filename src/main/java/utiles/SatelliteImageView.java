package utiles;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view with pinch, double-tap, drag and fling zoom (see Attacher). Each new image starts
 * fitted and centred in the view.
 */
public class SatelliteImageView extends AppCompatImageView {

    private final Attacher attacher;

    public SatelliteImageView(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
        attacher = new Attacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null while the super constructor runs.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && attacher != null) {
            attacher.update();
        }
        return changed;
    }
}
