/*
 * Click handler that closes the legal screen by finishing its activity.
 */
package aplicacion;

import android.view.View;

class LegalCloseClickListener implements View.OnClickListener {
    final LegalActivity activity;

    LegalCloseClickListener(LegalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
