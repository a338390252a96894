package aplicacion;

import android.content.DialogInterface;

/**
 * Only closes the dialog; the owner reference is never read.
 */
class DismissDialogListener4 implements DialogInterface.OnClickListener {
    final PrivacySwitchListener owner;

    DismissDialogListener4(PrivacySwitchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
