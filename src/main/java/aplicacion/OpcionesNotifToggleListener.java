/*
 * Click handler that flips the conditions notification switch on the options screen; the switch is
 * found by id on each click and set to the opposite state.
 */
package aplicacion;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import aplicacion.tiempo.R;

class OpcionesNotifToggleListener implements View.OnClickListener {

    final OpcionesActivity activity;

    OpcionesNotifToggleListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SwitchCompat switchCompat = (SwitchCompat) activity.findViewById(R.id.wconditions_notif);
        switchCompat.setChecked(!switchCompat.isChecked());
    }
}
