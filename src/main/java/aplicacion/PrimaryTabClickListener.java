/*
 * Click handler that asks the forecast activity to open the hours screen at position 0.
 */
package aplicacion;

import android.view.View;

class PrimaryTabClickListener implements View.OnClickListener {

    final ForecastAdapter tabsOwner;

    PrimaryTabClickListener(ForecastAdapter tabsOwner) {
        this.tabsOwner = tabsOwner;
    }

    @Override
    public void onClick(View v) {
        tabsOwner.activity.abrirHorasPosicion(0);
    }
}
