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
            // Passes 255 minus the current alpha to withAlpha. With alphaColor 0 or 250,
            // Color.alpha gives 0, so 255 is passed.
            activity.alphaColor = AppUtils.withAlpha(Color.WHITE, (float) (255 - Color.alpha(activity.alphaColor)));
        } else {
            activity.alphaColor = AppUtils.withAlpha(Color.parseColor("#4C4C4C"), (float) (255 - Color.alpha(activity.alphaColor)));
        }
        activity.updatePreview(activity.meteoId);
    }
}
