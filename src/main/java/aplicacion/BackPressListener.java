/*
 * Makes a tapped view act like the system back key by calling RedactorActivity.onBackPressed().
 */
package aplicacion;

import android.view.View;

class BackPressListener implements  View.OnClickListener {
    final RedactorActivity activity;

    BackPressListener(RedactorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
