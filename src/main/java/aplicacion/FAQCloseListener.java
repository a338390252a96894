/*
 * Click handler that finishes the FAQ activity, closing that screen.
 */
package aplicacion;

import android.view.View;

class FAQCloseListener implements View.OnClickListener {

    final FAQActivity activity;

    FAQCloseListener(FAQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
