/*
 * Click handler that clears the search fragment's chosen location by passing null to its
 * onMeteoIdSelected callback.
 */
package aplicacion;

import android.view.View;

class ClearLocationClickListener implements View.OnClickListener {
    final BuscadorFragment owner;

    ClearLocationClickListener(BuscadorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onMeteoIdSelected(null);
    }
}
