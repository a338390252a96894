/*
 * Forwards every click on the view it is attached to into the fragment's skipSearch method.
 */
package aplicacion;

import android.view.View;

class DelegatingClickListener implements View.OnClickListener {

    final BuscadorFragment target;

    DelegatingClickListener(final BuscadorFragment target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
                target.skipSearch();
    }
}
