package aplicacion;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.view.ViewCompat;

import aplicacion.tiempo.R;

class HeaderScrollListener extends RecyclerView.OnScrollListener {
    final TiempoPagerAdapter pagerAdapter;
    private int scrolledY;
    private LinearLayoutManager layoutManager;
    private View header;
    private float scaleFactor;
    final RecyclerView recyclerView;
    final ViewGroup parent;

    HeaderScrollListener(TiempoPagerAdapter pagerAdapter, RecyclerView recyclerView) {
        this.pagerAdapter = pagerAdapter;
        /* Variables para controlar el scroll del cabecero */
        this.scrolledY = 0;
        this.recyclerView = recyclerView;
        // The RecyclerView must already have a LinearLayoutManager when this is constructed, or
        // this cast fails.
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Assumes cabecera_dias sits under the RecyclerView's grandparent; changing the layout
        // nesting makes the lookup below return null.
        this.parent = (ViewGroup) recyclerView.getParent().getParent();
        this.header = this.parent.findViewById(R.id.cabecera_dias);
        // Example: pagerAdapter.density 8.5 gives 0.0425 per pixel, so scrolledY 200 reaches 8.5,
        // the same value used beyond 200.
        this.scaleFactor = (float) (this.pagerAdapter.density / 200.0);
    }

    /**
     * Scroll del tiempo
     *
     * @param recyclerView RecyclerView
     * @param dx           Displacement
     * @param dy           Displacement Y
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        /* Controlar el scroll y reproducir el efecto */
        this.scrolledY += dy;
        // The total is built only from dy deltas, so it is zeroed whenever the first item is fully visible again.
        if (this.layoutManager.findFirstCompletelyVisibleItemPosition() == 0) this.scrolledY = 0;
        if (this.scrolledY > 0) {
            /* Hasta 200 el efecto crece en proporción al scroll */
            if (this.scrolledY < 201) ViewCompat.setElevation(this.header, this.scrolledY * this.scaleFactor);
            else ViewCompat.setElevation(this.header, (float) this.pagerAdapter.density);
        } else {
            ViewCompat.setElevation(this.header, 0.0F);
        }
    }
}
