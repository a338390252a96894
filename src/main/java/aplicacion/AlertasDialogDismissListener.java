/*
 * Click handler that closes the dialog it was built with; the activity reference is stored but
 * never read by onClick.
 */
package aplicacion;

import android.app.Dialog;
import android.view.View;

class AlertasDialogDismissListener implements View.OnClickListener {

    final AlertasActivity activity;
    final Dialog dialog;

    AlertasDialogDismissListener(AlertasActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
