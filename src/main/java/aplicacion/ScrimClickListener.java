/*
 * Collapses the radar layer button when the scrim is tapped, reaching RadarActivity through the
 * listener that created it.
 */
package aplicacion;

import android.view.View;

class ScrimClickListener implements View.OnClickListener {
    final RadarToggleClickListener parent;

    ScrimClickListener(RadarToggleClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        this.parent.activity.layerButton.setExpanded(false);
    }
}
