/*
 * Dialog button handler that dismisses the dialog for any button; the button index and stored
 * activity are ignored.
 */
package aplicacion;

import android.content.DialogInterface;

class FeedbackDialogDismissListener implements DialogInterface.OnClickListener {

    final FeedbackActivity activity;

    FeedbackDialogDismissListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
