/*
 * Click handler that forwards every click to InicialActivity.launchTiempoActivity, whichever view
 * was clicked.
 */
package aplicacion;

import android.view.View;

class InicialStartListener implements View.OnClickListener {
    final InicialActivity activity;

    InicialStartListener(InicialActivity _activity) { activity = _activity; }

    @Override
    public void onClick(View v) {
        activity.launchTiempoActivity();
    }
}
