/*
 * Dismiss listener that holds its owning presenter; its onDismiss body is empty, so dismissing the
 * dialog triggers nothing here.
 */
package feedback;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final LocationFeedbackPresenter owner;

    DialogDismissListener(LocationFeedbackPresenter outer) {
        owner = outer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
