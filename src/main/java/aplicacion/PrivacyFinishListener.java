/*
 * Closes the privacy activity when clicked; PrivacyActivity sets it on its toolbar navigation
 * icon.
 */
package aplicacion;

import android.view.View;

class PrivacyFinishListener implements View.OnClickListener {

    final PrivacyActivity activity;

    PrivacyFinishListener(final PrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
