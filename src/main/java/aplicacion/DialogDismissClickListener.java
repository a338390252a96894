/*
 * Click handler that dismisses the Dialog given to its constructor; the image dialog listener is
 * stored alongside it.
 */
package aplicacion;

import android.app.Dialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
    final ImageDialogListener listener;
    final Dialog dialog;

    DialogDismissClickListener(ImageDialogListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
