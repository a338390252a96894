/*
 * Click handler that opens PrivacyActivity from the AboutUsActivity it holds, leaving the about
 * screen open beneath it.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class AboutUsPrivacyClickListener implements View.OnClickListener {
    final AboutUsActivity activity;

    AboutUsPrivacyClickListener(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, PrivacyActivity.class));
    }
}
