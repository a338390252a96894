/*
 * Shows the preferenias_toast string as a long toast over the privacy settings screen whenever the
 * attached view is clicked; nothing else changes.
 */
package aplicacion;

import android.view.View;
import android.widget.Toast;

import aplicacion.tiempo.R;

class PrivacyToastClickListener implements View.OnClickListener {

    final ConfiguracionPrivacidadActivity activity;

    PrivacyToastClickListener(ConfiguracionPrivacidadActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View view) {

        Toast.makeText(activity, R.string.preferenias_toast, Toast.LENGTH_LONG).show();
    }


}
