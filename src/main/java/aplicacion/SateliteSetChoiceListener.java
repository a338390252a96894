/*
 * Click handler that only collapses the layers button; it changes no selection and loads no image.
 */
package aplicacion;

import android.view.View;

class SateliteSetChoiceListener implements View.OnClickListener {

    final SateliteImagenActivity activity;

    SateliteSetChoiceListener(SateliteImagenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.layersFab.setExpanded(false);
    }
}
