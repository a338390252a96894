/*
 * Click handler that dismisses the AlertDialog given to its constructor and does nothing else with
 * the screen or settings.
 */
package aplicacion;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class AlertDismissClickListener implements View.OnClickListener
{
    final CountrySelectorListener listener;
    final AlertDialog dialog;

    AlertDismissClickListener(CountrySelectorListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
