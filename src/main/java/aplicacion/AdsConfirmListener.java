/*
 * Yes button of the ads dialog: it only closes the dialog, so the ads switch stays off as the user
 * left it.
 */
package aplicacion;

import android.content.DialogInterface;

class AdsConfirmListener implements DialogInterface.OnClickListener {
    final AdsSwitchListener owner;

    AdsConfirmListener(AdsSwitchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
