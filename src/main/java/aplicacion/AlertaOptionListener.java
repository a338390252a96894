/*
 * Dialog option that removes the locality currently held as selected by the owning
 * DeleteLocalidadClickListener, passing the list position given at construction.
 */
package aplicacion;

import android.content.DialogInterface;

class AlertaOptionListener implements DialogInterface.OnClickListener {
    final int position;
    final DeleteLocalidadClickListener owner;

    AlertaOptionListener(DeleteLocalidadClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.removeLocalidad(owner.selected.getId(), position);
    }
}
