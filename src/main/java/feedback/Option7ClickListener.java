/*
 * FeedbackFragment reads this code in onViewCreated; code 7 gets the colors hint and the text and
 * email checks.
 */
package feedback;

import android.view.View;

import aplicacion.FeedbackActivity;

/**
 * Stores reason 7, then shows the feedback form through showFragment(true).
 */
class Option7ClickListener implements View.OnClickListener {

    final FeedbackReasonsFragment owner;

    Option7ClickListener(FeedbackReasonsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.settings.setFeedbackOption(7);
        ((FeedbackActivity) owner.activity).showFragment(true);
    }

}
