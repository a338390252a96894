/*
 * Click handler that finishes the hours activity, closing that screen.
 */
package aplicacion;

import android.view.View;

class HorasCloseListener implements View.OnClickListener {

    final HorasActivity activity;

    HorasCloseListener(HorasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
