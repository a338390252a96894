/*
 * Cancel button of the locality deletion dialog: it only dismisses the dialog, so nothing is
 * removed.
 */
package aplicacion;

import android.content.DialogInterface;

class DeleteLocalidadCancelListener implements DialogInterface.OnClickListener {
    final DeleteLocalidadClickListener owner;

    DeleteLocalidadCancelListener(DeleteLocalidadClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
