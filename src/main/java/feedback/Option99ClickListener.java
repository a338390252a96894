/*
 * FeedbackFragment reads this code in onViewCreated; code 99 gets the problem hint and the text
 * and email checks.
 */
package feedback;

import android.view.View;

import aplicacion.FeedbackActivity;

/**
 * Stores reason 99, then shows the feedback form through showFragment(true).
 */
class Option99ClickListener implements View.OnClickListener {

    final FeedbackReasonsFragment owner;

    Option99ClickListener(FeedbackReasonsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.settings.setFeedbackOption(99);
        ((FeedbackActivity) owner.activity).showFragment(true);
    }

}
