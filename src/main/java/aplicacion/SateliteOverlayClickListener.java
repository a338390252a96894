/*
 * On each click, toggles the layers button between expanded and collapsed, then asks the activity
 * to rebuild the layer list.
 */
package aplicacion;

import android.view.View;

class SateliteOverlayClickListener implements View.OnClickListener {

    final SateliteAnimationListener owner;

    SateliteOverlayClickListener(SateliteAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.layersFab.setExpanded(!owner.activity.layersFab.isExpanded());
        owner.activity.setupLayerList();
    }
}
