/*
 * Hides the weather activity's chart view on click; GONE also frees its layout space, unlike
 * INVISIBLE.
 */
package aplicacion;

import android.view.View;

import aplicacion.tiempo.R;

class HideChartListener implements View.OnClickListener {
    HideChartListener(TiempoActivity activity) {
        this.activity = activity;
    }

    private final TiempoActivity activity;

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.grafica).
                setVisibility(View.GONE);
    }
}
