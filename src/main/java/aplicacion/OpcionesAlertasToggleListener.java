/*
 * Click handler that flips the alerts switch on the options screen; the switch is found by id on
 * each click and set to its opposite state.
 */
package aplicacion;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import aplicacion.tiempo.R;

class OpcionesAlertasToggleListener implements View.OnClickListener {

    final OpcionesActivity activity;

    OpcionesAlertasToggleListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SwitchCompat switchCompat = (SwitchCompat) activity.findViewById(R.id.alertas);
        switchCompat.setChecked(!switchCompat.isChecked());
    }
}
