package aplicacion;

import android.view.View;

/**
 * Opens the day chart of the forecast screen.
 */
class GMainActivityListener implements View.OnClickListener {

    final ForecastAdapter owner;

    GMainActivityListener(ForecastAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.mostrarGraficaActual();
    }
}
