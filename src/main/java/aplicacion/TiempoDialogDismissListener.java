/*
 * Click handler that dismisses the Dialog it was given; the main activity reference is stored but
 * not read on click.
 */
package aplicacion;

import android.app.Dialog;
import android.view.View;

class TiempoDialogDismissListener implements View.OnClickListener
{
    final TiempoActivity activity;
    final Dialog dialog;

    TiempoDialogDismissListener(TiempoActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
