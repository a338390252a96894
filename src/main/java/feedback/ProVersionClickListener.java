package feedback;

import android.content.Intent;
import android.view.View;

import aplicacion.VersionProActivity;

/**
 * Stores reason 3, then opens VersionProActivity. Its result returns to the fragment with request
 * code 25.
 */
class ProVersionClickListener implements View.OnClickListener {

    final FeedbackReasonsFragment owner;

    ProVersionClickListener(FeedbackReasonsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.settings.setFeedbackOption(3);
        owner.startActivityForResult(new Intent(owner.activity, VersionProActivity.class),
                25);
    }
}
