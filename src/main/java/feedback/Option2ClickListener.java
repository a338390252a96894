/*
 * FeedbackFragment reads the stored code in onViewCreated, so it is saved before the form opens;
 * code 2 gets the text and email checks.
 */
package feedback;

import android.view.View;

import aplicacion.FeedbackActivity;

/**
 * Stores reason 2, then shows the feedback form through showFragment(true).
 */
class Option2ClickListener implements View.OnClickListener {

    final FeedbackReasonsFragment owner;

    Option2ClickListener(FeedbackReasonsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.settings.setFeedbackOption(2);
        ((FeedbackActivity) owner.activity).showFragment(true);
    }

}
