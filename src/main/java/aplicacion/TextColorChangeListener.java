/*
 * Stores the widget text colour chosen in a radio group as an index on the configuration activity
 * and refreshes its preview: letra_colorwhite gives 0, letra_white gives 1, letra_black gives 2,
 * and any other button gives 3.
 */
package aplicacion;

import android.widget.RadioGroup;

import aplicacion.tiempo.R;

class TextColorChangeListener implements RadioGroup.OnCheckedChangeListener {
    final WidgetConfiguracionActivity activity;

    TextColorChangeListener(WidgetConfiguracionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.letra_colorwhite) {
            activity.textColorIndex = 0;
        } else if (checkedId == R.id.letra_white) {
            activity.textColorIndex = 1;
        } else if (checkedId == R.id.letra_black) {
            activity.textColorIndex = 2;
        } else {
            activity.textColorIndex = 3;
        }

        activity.updatePreview(activity.meteoId);
    }
}
