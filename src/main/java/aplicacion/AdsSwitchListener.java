/*
 * Watches the ads switch on the privacy screen. Any toggle relabels the save button, and switching
 * off asks for confirmation through a dialog whose two buttons are handled by AdsCancelListener
 * and AdsConfirmListener.
 */
package aplicacion;

import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import aplicacion.tiempo.R;

class AdsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final Button button;
    final ConfiguracionPrivacidadActivity activity;
    final SwitchCompat switchCompat;

    AdsSwitchListener(ConfiguracionPrivacidadActivity activity, Button button, SwitchCompat switchCompat) {
        this.activity = activity;
        this.button = button;
        this.switchCompat = switchCompat;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        button.setText(R.string.guardar);
        // Only switching off opens the dialog. Cancel re-checks the switch, which calls this
        // listener again with checked true, so no second dialog appears.
        if (!checked) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(R.string.ads_title);
            dialog.setMessage(R.string.ads_message);
            dialog.setNegativeButton(android.R.string.cancel, new AdsCancelListener(this));
            dialog.setPositiveButton(R.string.si, new AdsConfirmListener(this));
            dialog.create().show();
        }
    }
}
