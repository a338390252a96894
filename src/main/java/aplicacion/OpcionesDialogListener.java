package aplicacion;

import android.content.DialogInterface;

/**
 * Picking an option in a unit dialog applies it to the setting of the row that opened the dialog,
 * then closes the dialog.
 */
class OpcionesDialogListener implements DialogInterface.OnClickListener {
    final OpcionesActivity activity;

    OpcionesDialogListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onOptionSelected(which);
        dialog.dismiss();
    }
}
