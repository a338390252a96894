/*
 * Button listener for the presenter's dialog: any button cancels the dialog and then finishes the
 * presenter's activity, which closes the screen.
 */
package feedback;

import android.content.DialogInterface;

class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    final LocationFeedbackPresenter owner;

    DialogClickListener(LocationFeedbackPresenter outer) {
        owner = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        owner.activity.finish();
    }
}
