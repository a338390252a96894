package aplicacion;

import android.view.View;

class SearchDismissClickListener implements View.OnClickListener {
    final BuscadorFragment owner;

    SearchDismissClickListener(BuscadorFragment buscadorFragment) {
        this.owner = buscadorFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The result count is hidden before the fragment switches into search mode.
        this.owner.resultCountText.setVisibility(8);
        this.owner.setSearchMode(true);
    }
}
