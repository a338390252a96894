/*
 * Click handler that closes the achievement screen by finishing its activity.
 */
package aplicacion;

import android.view.View;

class LogroCloseClickListener implements View.OnClickListener {
    final LogroActivity activity;

    LogroCloseClickListener(LogroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
