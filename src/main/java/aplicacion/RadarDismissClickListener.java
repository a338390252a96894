/*
 * Click handler that closes the radar screen's layer picker.
 */
package aplicacion;

import android.view.View;

class RadarDismissClickListener implements View.OnClickListener {
    final RadarActivity activity;

    RadarDismissClickListener(RadarActivity radarActivity) {
        this.activity = radarActivity;
    }

    /**
     * Only collapses layerButton. Radar state is untouched.
     */
    @Override
    public void onClick(View view) {
        this.activity.layerButton.setExpanded(false);
    }
}
