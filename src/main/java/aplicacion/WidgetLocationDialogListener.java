/*
 * Handles a choice in the widget's location dialog: any item except the last selects a saved
 * locality and shows its name, while the last opens the search fragment.
 */
package aplicacion;

import android.content.DialogInterface;
import android.view.View;

import aplicacion.tiempo.R;

import localidad.SavedLocation;

class WidgetLocationDialogListener implements DialogInterface.OnClickListener {

    final WidgetLocationClickListener parent;

    WidgetLocationDialogListener(WidgetLocationClickListener parent) {

        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The index which maps straight into localities; for example, with 4 items, indexes 0 to 2
        // select localities.get(which) and index 3 starts a search.
        if (which < this.parent.activity.locationPicker.getCount() - 1) {
            SavedLocation locality = this.parent.activity.localities.get(which);

            this.parent.activity.selectLocality(locality);

            this.parent.activity.selectedLocalityView.setText(locality.getName());
        } else {
            this.parent.activity.analytics.sendEvent("widget", "BUSCAR_LOCALIDAD");

            this.parent.activity.createButton.setVisibility(View.GONE);

            // The search fragment replaces whatever is in contenedor_buscador under the tag
            // "Buscador", and the create button is hidden while it is shown.
            BuscadorFragment searchFragment = BuscadorFragment.newInstance();
            this.parent.activity.findViewById(R.id.contenedor_buscador).setVisibility(View.VISIBLE);

            androidx.fragment.app.FragmentTransaction transaction = this.parent.activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.contenedor_buscador, searchFragment, "Buscador");
            transaction.commit();
        }
    }
}
