/*
 * Opens a single-choice dialog of the user's localities for the widget with the current one
 * preselected; a pick goes to WidgetLocationDialogListener and cancel to DismissListener.
 */
package aplicacion;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import aplicacion.tiempo.R;

class WidgetLocationClickListener implements View.OnClickListener {
    final WidgetConfiguracionActivity activity;

    WidgetLocationClickListener(WidgetConfiguracionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The list is rebuilt first so indexOf searches current data; if the selected locality is
        // not in it, indexOf gives -1 and the dialog starts with nothing checked.
        activity.populateLocations();
        int posicion = activity.localities.indexOf(activity.selectedLocality);
        activity.locationPicker.setSelectedPosition(posicion);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.mislocalidades);
        dialog.setSingleChoiceItems(activity.locationPicker, posicion, new WidgetLocationDialogListener(this));
        dialog.setNegativeButton(android.R.string.cancel, new DismissListener(this));
        dialog.create().show();
    }
}
