/*
 * Closes the VersionProActivity it was given when the view it is attached to is clicked.
 */
package aplicacion;

import android.view.View;

class VersionProFinishListener implements View.OnClickListener {

    final VersionProActivity activity;

    VersionProFinishListener(final VersionProActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
