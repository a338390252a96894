/*
 * Raises a view's elevation as a list scrolls, summing each dy into a running vertical offset and
 * scaling that offset up to a cap.
 */
package aplicacion;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.view.ViewCompat;

class ToolbarScrollListener extends RecyclerView.OnScrollListener {
    int scrolledY = 0;
    private float scaleFactor;

    final MenuNavegador navegador;
    final double scrollTarget;
    final View view;

    ToolbarScrollListener(MenuNavegador navegador, double target, View view) {
        this.navegador = navegador;
        this.scrollTarget = target;
        this.view = view;
        // Elevation per pixel, chosen so it reaches scrollTarget at 200 px; for example, a target
        // of 8 gives 0.04 per pixel, so 100 px scrolled yields an elevation of 4.
        this.scaleFactor = (float) (this.scrollTarget / 200.0D);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        this.scrolledY += dy;

        if (this.view != null) {
            // An offset of 0 or below gives no elevation, and an offset of 201 or more gives
            // exactly scrollTarget.
            if (this.scrolledY > 0) {
                if (this.scrolledY < 201) {
                    ViewCompat.setElevation(this.view, (float) this.scrolledY * this.scaleFactor);
                } else {
                    ViewCompat.setElevation(this.view, (float) this.scrollTarget);
                }
            } else {
                ViewCompat.setElevation(this.view, 0.0F);
            }
        }
    }
}
