package aplicacion;

import android.content.DialogInterface;

/**
 * Button handler that dismisses the dialog it belongs to, whichever button was pressed.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final OpcionesActivity activity;

    DismissDialogListener(OpcionesActivity opcionesActivity) {
        activity = opcionesActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
