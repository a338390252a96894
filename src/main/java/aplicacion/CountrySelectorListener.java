/*
 * Builds and shows a full-screen country picker dialog. It loads the countries from the activity's
 * controller, sorts them by name and hands one filter adapter to both the list and the search
 * field. The profile country is marked as selected and scrolled into view. Item clicks and the
 * toolbar's back button are handled by separate listeners, which get the dialog so they can close
 * it.
 */
package aplicacion;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import aplicacion.tiempo.R;

import config.Locality;

import java.util.ArrayList;
import java.util.Collections;

import utiles.CustomEditText;

class CountrySelectorListener implements View.OnClickListener {
    CountrySelectorListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    final OpcionesActivity activity;

    @Override
    public void onClick(View v) {

        View view = activity.getLayoutInflater().inflate(R.layout.country_selector, null);
        ListView list = view.findViewById(R.id.lista_paises);
        Toolbar toolbar = view.findViewById(R.id.toolbar_countries);
        ImageView limpiarTexto = (ImageView) view.findViewById(R.id.limpiar_texto);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity.context, R.style.fullScreenDialog);
        builder.setView(view);
        ArrayList<Locality> paises = activity.countriesController.getCountries(activity.context);
        CustomEditText autoComplete = (CustomEditText) view.findViewById(R.id.autocomplete);
        autoComplete.setClearButton(limpiarTexto);
        // Sorting before the adapter is built keeps list positions equal to indexes in paises,
        // which the position search below relies on.
        Collections.sort(paises, Locality.nameComparator);
        CountryFilterAdapter countryAdapter = new CountryFilterAdapter(activity.context, 0, paises);
        countryAdapter.setSelectedId(activity.settings.getIdPaisPerfil());
        // posicion also acts as the loop's stop flag: the loop ends once it holds a non-zero
        // index. If no country matches the profile id it stays 0, so the list simply opens at the
        // top.
        int posicion = 0;
        list.setAdapter(countryAdapter);
        for (int i = 0; i < paises.size() && posicion == 0; i++) {
            if (paises.get(i).getLocalityId() == activity.settings.getIdPaisPerfil()) {
                posicion = i;
            }
        }
        list.setSelection(posicion);
        // Sharing one adapter instance means text typed in the search field filters the rows the
        // list shows.
        autoComplete.setAdapter(countryAdapter);
        // The dialog is created before the listeners are attached because both listeners need it
        // in order to dismiss it.
        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        list.setOnItemClickListener(new CityPickerItemClickListener(this, dialog, countryAdapter));

        toolbar.setNavigationOnClickListener(new AlertDismissClickListener(this, dialog));
        dialog.show();
    }
}
