/*
 * Reacts to the analytics switch on the privacy settings screen. Every change relabels the save
 * button, and switching analytics off opens a confirmation dialog. Confirming only closes the
 * dialog, while cancelling is handled by CheckOnDismissListener. Switching analytics on needs no
 * confirmation.
 */
package aplicacion;

import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import aplicacion.tiempo.R;

class PrivacySwitchListener implements CompoundButton.OnCheckedChangeListener {
    final ConfiguracionPrivacidadActivity activity;
    final Button saveButton;
    final SwitchCompat analyticsSwitch;

    PrivacySwitchListener(ConfiguracionPrivacidadActivity activity, Button saveButton, SwitchCompat analyticsSwitch) {
        this.activity = activity;
        this.saveButton = saveButton;
        this.analyticsSwitch = analyticsSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        saveButton.setText(R.string.guardar);

        //si lo desactivan mostramos un cuadro de confirmación
        if (!isChecked) {
            // The switch is already off when the dialog appears, so the dialog responds to the
            // change rather than preventing it.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.analitica_dialog_titulo);
            builder.setMessage(R.string.analitica_dialog_text);
            builder.setNegativeButton(android.R.string.cancel, new CheckOnDismissListener(this));
            builder.setPositiveButton(R.string.si, new PrivacySwitchDismissListener(this));
            builder.create().show();
        }
    }
}
