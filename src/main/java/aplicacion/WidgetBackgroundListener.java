/*
 * Radio group handler for the widget background colour: it picks white or a dark grey, keeps the
 * alpha already in alphaColor, and redraws the preview for the widget's location.
 */
package aplicacion;

import android.graphics.Color;
import android.widget.RadioGroup;

import aplicacion.tiempo.R;

import utiles.AppUtils;

class WidgetBackgroundListener implements RadioGroup.OnCheckedChangeListener {
    final WidgetConfiguracionActivity activity;

    WidgetBackgroundListener(WidgetConfiguracionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.color_fondo_blanco) {
            // The new colour keeps the current alpha, so the chosen opacity stays.
            activity.alphaColor = AppUtils.withAlpha(Color.WHITE, (float) Color.alpha(activity.alphaColor));
        } else {
            // Any checked id other than the white button selects the grey, not just one specific
            // option.
            activity.alphaColor = AppUtils.withAlpha(Color.parseColor("#4C4C4C"), (float) Color.alpha(activity.alphaColor));
        }
        activity.updatePreview(activity.meteoId);
    }
}
