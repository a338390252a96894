/*
 * Click handler that runs the feedback activity's back-press handling, the same path as the system
 * back key.
 */
package aplicacion;

import android.view.View;

class FeedbackBackListener implements View.OnClickListener {

    final FeedbackActivity activity;

    FeedbackBackListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
