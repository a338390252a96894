/*
 * Cancel button of the widget location chooser opened by WidgetLocationClickListener; it only
 * dismisses the dialog without changing the selection.
 */
package aplicacion;

import android.content.DialogInterface;

class DismissListener implements android.content.DialogInterface.OnClickListener {
    final WidgetLocationClickListener owner;

    DismissListener(WidgetLocationClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
