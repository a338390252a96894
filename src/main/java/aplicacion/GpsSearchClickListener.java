/*
 * Click handler for the search fragment's GPS button: it records an analytics event, hides the
 * result-count text, then runs the fragment's static checkPermission with true.
 */
package aplicacion;

import android.view.View;

class GpsSearchClickListener implements View.OnClickListener {
    final BuscadorFragment owner;

    GpsSearchClickListener(BuscadorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.analytics.trackEvent("buscador", "gps");
        owner.resultCountText.setVisibility(View.GONE);

        BuscadorFragment.checkPermission(owner, true);
    }
}
