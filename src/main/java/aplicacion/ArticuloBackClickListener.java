/*
 * Sends a click to the article activity's onBackPressed, so the view acts like the back key.
 */
package aplicacion;

import android.view.View;

class ArticuloBackClickListener implements View.OnClickListener {
    final ArticuloActivity activity;

    ArticuloBackClickListener(ArticuloActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
