/*
 * Opens the options screen for a result with request code 17, using the activity's activity field
 * as the intent's context.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class FAQOpcionesOpenListener implements View.OnClickListener {

    final FAQActivity activity;

    FAQOpcionesOpenListener(FAQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent opcionesIntent = new Intent(activity.activity, OpcionesActivity.class);
        activity.startActivityForResult(opcionesIntent, 17);
    }
}
