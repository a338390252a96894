package feedback;

import android.view.View;

/**
 * Stores reason 11, then stores a new presenter in loadingDialog, replacing any earlier one, and
 * shows its consent dialog.
 */
class LocationOptionClickListener implements View.OnClickListener {

    final FeedbackReasonsFragment owner;

    LocationOptionClickListener(FeedbackReasonsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.settings.setFeedbackOption(11);
        owner.loadingDialog = new LocationFeedbackPresenter(owner.activity);
        owner.loadingDialog.showSendPositionDialog();
    }

}
