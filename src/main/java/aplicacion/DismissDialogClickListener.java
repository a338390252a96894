package aplicacion;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final MapaImagenClickListener owner;

    DismissDialogClickListener(MapaImagenClickListener mapaImagenClickListener) {
        this.owner = mapaImagenClickListener;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Reaches the map activity through the owning listener and collapses its layersFab.
        this.owner.activity.layersFab.setExpanded(false);
    }
}
