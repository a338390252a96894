/*
 * Click handler held by FeedbackReasonsFragment; the reason is written to owner.settings first, so
 * it is already stored when openOptions runs.
 */
package feedback;

import android.view.View;

import aplicacion.FeedbackActivity;

/**
 * Stores reason 12, then opens the options screen through FeedbackActivity.
 */
class Option12ClickListener implements View.OnClickListener {

    final FeedbackReasonsFragment owner;

    Option12ClickListener(FeedbackReasonsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.settings.setFeedbackOption(12);
        ((FeedbackActivity) owner.activity).openOptions();
    }

}
