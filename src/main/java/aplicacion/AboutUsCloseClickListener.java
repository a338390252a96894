/*
 * Click handler that closes the about screen by finishing the AboutUsActivity it was built with.
 */
package aplicacion;

import android.view.View;

class AboutUsCloseClickListener implements View.OnClickListener {
    final AboutUsActivity activity;

    AboutUsCloseClickListener(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
