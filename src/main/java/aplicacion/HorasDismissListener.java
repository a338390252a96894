/*
 * Click handler that dismisses the dialog given at construction; the stored activity is kept but
 * not used on click.
 */
package aplicacion;

import android.app.Dialog;
import android.view.View;

class HorasDismissListener implements View.OnClickListener {

    final HorasActivity activity;
    final Dialog dialog;

    HorasDismissListener(HorasActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
