package aplicacion;

import android.content.DialogInterface;

/**
 * OK button of the "no alerts" dialog: only dismisses it.
 */
class AlertsOkClickListener implements DialogInterface.OnClickListener {
    final AlertsResultCallback callback;

    AlertsOkClickListener(AlertsResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
