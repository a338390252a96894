/*
 * Stores the widget icon colour chosen in a radio group as an index on the configuration activity
 * and refreshes its preview: icono_color gives 0, icono_white gives 1, and any other button gives
 * 2.
 */
package aplicacion;

import android.widget.RadioGroup;

import aplicacion.tiempo.R;

class IconColorChangeListener implements RadioGroup.OnCheckedChangeListener {
    final WidgetConfiguracionActivity activity;

    IconColorChangeListener(WidgetConfiguracionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.icono_color) {
            activity.iconColorIndex = 0;
        } else if (checkedId == R.id.icono_white) {
            activity.iconColorIndex = 1;
        } else {
            activity.iconColorIndex = 2;
        }

        activity.updatePreview(activity.meteoId);
    }
}
