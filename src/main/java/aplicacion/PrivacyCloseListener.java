/*
 * Closes the privacy settings screen by finishing ConfiguracionPrivacidadActivity when the
 * attached view is clicked.
 */
package aplicacion;

import android.view.View;

class PrivacyCloseListener implements View.OnClickListener {

    final ConfiguracionPrivacidadActivity activity;

    PrivacyCloseListener(ConfiguracionPrivacidadActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View view) {

        activity.finish();
    }


}
