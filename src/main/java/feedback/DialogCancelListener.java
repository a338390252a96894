/*
 * Cancel listener that holds its owning presenter; when the dialog is cancelled it calls cancel on
 * that same dialog.
 */
package feedback;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final LocationFeedbackPresenter owner;

    DialogCancelListener(LocationFeedbackPresenter outer) {
        owner = outer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.cancel();
    }
}
