/*
 * Opens a single-choice dialog of languages with the current app language preselected, and passes
 * the code list to IdiomaDialogListener to handle the choice.
 */
package aplicacion;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import aplicacion.tiempo.R;

class LanguagePickerClickListener implements View.OnClickListener {
    final OpcionesActivity activity;

    LanguagePickerClickListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectedId = R.id.idioma;
        String[] nombres = activity.resources.getStringArray(R.array.idiomas);
        String[] codigos = activity.resources.getStringArray(R.array.idiomas_code);

        // Defaults to index 0 when the stored code is not in the list.
        activity.selectedOption=0;
        String idiomaActual = activity.settings.getIdiomaId();

        boolean encontrado = false;
        // Names and codes are parallel arrays, so the index of the matching code also selects the
        // name; the loop stops at the first match.
        for (int i=0;(i<codigos.length)&&!(encontrado);i++)
        {
            if (codigos[i].equals(idiomaActual))
            {
                activity.selectedOption = i;
                encontrado = true;
            }
        }

        RadioOptionAdapter adapter = new RadioOptionAdapter(activity.context, nombres, false);
        adapter.setSelectedIndex(activity.selectedOption);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
        builder.setTitle(R.string.seleccion_idiomas);

        builder.setSingleChoiceItems(adapter, activity.selectedOption, new IdiomaDialogListener(this, codigos));

        // The positive button is labelled cancel and uses the activity's shared cancel listener.
        builder.setPositiveButton(android.R.string.cancel, activity.cancelListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
