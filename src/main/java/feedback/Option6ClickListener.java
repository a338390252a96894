/*
 * FeedbackFragment reads this code in onViewCreated; code 6 gets a model-plus-problem hint and the
 * text and email checks.
 */
package feedback;

import android.view.View;

import aplicacion.FeedbackActivity;

/**
 * Stores reason 6, then shows the feedback form through showFragment(true).
 */
class Option6ClickListener implements View.OnClickListener {

    final FeedbackReasonsFragment owner;

    Option6ClickListener(FeedbackReasonsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.settings.setFeedbackOption(6);
        ((FeedbackActivity) owner.activity).showFragment(true);
    }

}
