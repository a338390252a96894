/*
 * Opens LegalActivity when the attached view is clicked, using the parent AboutUsActivity as the
 * context that starts it.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class AboutUsLegalClickListener implements View.OnClickListener {

    final AboutUsActivity activity;

    AboutUsLegalClickListener(AboutUsActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View view) {

        Intent legalIntent = new Intent(activity, LegalActivity.class);
        activity.startActivity(legalIntent);
    }
}
