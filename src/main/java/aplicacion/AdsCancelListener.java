/*
 * Cancel button of the ads dialog raised by AdsSwitchListener: closes the dialog and turns the ads
 * switch back on, undoing the switch-off.
 */
package aplicacion;

import android.content.DialogInterface;

class AdsCancelListener implements DialogInterface.OnClickListener {
    final AdsSwitchListener owner;

    AdsCancelListener(AdsSwitchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.switchCompat.setChecked(true);
    }
}
