/*
 * Handles the confirming button of the analytics opt-out dialog by closing it, which leaves the
 * switch off.
 */
package aplicacion;

import android.content.DialogInterface;

class PrivacySwitchDismissListener implements DialogInterface.OnClickListener {
    final PrivacySwitchListener owner;

    PrivacySwitchDismissListener(PrivacySwitchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
