package aplicacion;

import android.view.View;

class SearchDismissClickListener implements View.OnClickListener {
    final BuscadorFragment owner;

    SearchDismissClickListener(BuscadorFragment buscadorFragment) {
        this.owner = buscadorFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The result count is hidden before the fragment asks for the location permission and
        // searches the places nearby.
        this.owner.resultCountText.setVisibility(View.GONE);
        BuscadorFragment.checkPermission(this.owner, true);
    }
}
