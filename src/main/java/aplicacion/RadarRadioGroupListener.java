/*
 * Radio group listener that maps the checked radio button to an hours value and reloads the radar
 * frames for it.
 */
package aplicacion;

import android.widget.RadioGroup;

class RadarRadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    final RadarActivity activity;
    final int[] layers;

    RadarRadioGroupListener(RadarActivity radarActivity, int[] iArr) {
        this.activity = radarActivity;
        this.layers = iArr;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        int i = 0;
        int selected = 0;
        // Scans the first layers.length children for the checked id; if none matches, index 0 is
        // used. For example, with the third child checked, selected becomes 2 and layers[2] is
        // passed on.
        while (i < this.layers.length) {
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                selected = i;
            }
            i++;
        }
        // The index, not the hours value, is saved. Frames are unloaded before the loader is
        // filtered and the map is reloaded.
        this.activity.settings.setRadarHoras(selected);
        this.activity.frames.unloadAll();
        this.activity.radarLoader.filterByHours(this.layers[selected]);
        this.activity.onMapReady(true);
        this.activity.layerButton.setExpanded(false);
    }
}
