/*
 * Click handler for FeedbackReasonsFragment's reasons screen; the code is saved through
 * owner.settings before FeedbackActivity acts, so it is already stored by then.
 */
package feedback;

import android.view.View;

import aplicacion.FeedbackActivity;

/**
 * Stores reason 10, then opens the FAQ through FeedbackActivity.
 */
class Option10ClickListener implements View.OnClickListener {

    final FeedbackReasonsFragment owner;

    Option10ClickListener(FeedbackReasonsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.settings.setFeedbackOption(10);
        ((FeedbackActivity) owner.activity).openFaq();
    }

}
