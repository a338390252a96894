/*
 * Dialog button for PrivacySwitchListener: closes the dialog and switches the analytics switch
 * back on, reverting the user's change.
 */
package aplicacion;

import android.content.DialogInterface;

class CheckOnDismissListener implements DialogInterface.OnClickListener {
    final PrivacySwitchListener owner;

    CheckOnDismissListener(PrivacySwitchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.analyticsSwitch.setChecked(true);
    }
}
