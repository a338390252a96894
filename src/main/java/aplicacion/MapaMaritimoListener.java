/*
 * Switches the map selector to the maritime tab. It greys the other tab's label, colours the
 * maritime label with the active colour and moves the indicator to the maritime layer view. The
 * choice is also logged to analytics.
 */
package aplicacion;

import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import aplicacion.tiempo.R;

class MapaMaritimoListener implements View.OnClickListener {
    private final MapaImagenActivity activity;
    private final int activeColor;
    private final AppCompatTextView otherText;
    private final AppCompatTextView maritimeText;

    MapaMaritimoListener(MapaImagenActivity activity, AppCompatTextView otherText,
                                AppCompatTextView maritimeText, int activeColor) {
        this.activity = activity;
        this.otherText = otherText;
        this.maritimeText = maritimeText;
        this.activeColor = activeColor;
    }

    @Override
    public void onClick(View v) {
        activity.analytics.trackEvent("map_selector", "maritima");
        otherText.setTextColor(Color.parseColor("#767676"));
        maritimeText.setTextColor(activeColor);
        // Passes GONE and 0 along with the maritime layer's view id for the activity to apply.
        activity.setIndicatorPosition(R.id.capa_maritimos, View.GONE, 0);
    }
}
