/*
 * Opens or closes the radar layer menu by flipping its expanded state. It also stops the radar
 * animation, unselects the play button, and binds the scrim, if present, to a listener that
 * collapses the menu.
 */
package aplicacion;

import android.view.View;

import aplicacion.tiempo.R;

class RadarToggleClickListener implements View.OnClickListener {

    final RadarActivity activity;

    RadarToggleClickListener(RadarActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View view) {

        activity.animator.cancelAnimation();

        view.clearAnimation();

        View scrim = activity.findViewById(R.id.scrim);
        if (scrim != null) {
            // Each click sets a new scrim listener, replacing the previous one.
            scrim.setOnClickListener(new ScrimClickListener(this));
        }

        activity.layerButton.setExpanded(!activity.layerButton.isExpanded());

        activity.playButton.setSelected(false);
    }

}
