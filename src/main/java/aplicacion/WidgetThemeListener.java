/*
 * Radio group handler for the widget theme: the themed background option sets alphaColor to 250,
 * any other option sets it to 0, and the preview is then redrawn.
 */
package aplicacion;

import android.widget.RadioGroup;

import aplicacion.tiempo.R;

class WidgetThemeListener implements RadioGroup.OnCheckedChangeListener {
    final WidgetConfiguracionActivity activity;

    WidgetThemeListener(WidgetConfiguracionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.fondo_tema) {
            activity.alphaColor = 250;
        } else {
            activity.alphaColor = 0;
        }
        activity.updatePreview(activity.meteoId);
    }
}
