/*
 * Click handler held by FeedbackReasonsFragment; the reason is written to owner.settings first, so
 * it is already stored when checkRateLimit runs.
 */
package feedback;

import android.view.View;

import aplicacion.FeedbackActivity;

/**
 * Stores reason 1, then hands the rate check to FeedbackActivity.checkRateLimit.
 */
class Option1ClickListener implements View.OnClickListener {

    final FeedbackReasonsFragment owner;

    Option1ClickListener(FeedbackReasonsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.settings.setFeedbackOption(1);
        ((FeedbackActivity) owner.activity).checkRateLimit();
    }

}
