package aplicacion;

import android.content.DialogInterface;

class NoticiasLanguageDialogListener implements DialogInterface.OnClickListener {
    final NoticiasActivity activity;
    final String[] names;
    final String[] values;

    NoticiasLanguageDialogListener(NoticiasActivity noticiasActivity, String[] strArr, String[] strArr2) {
        this.activity = noticiasActivity;
        this.names = strArr;
        this.values = strArr2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        /* Obtener el elemento seleccionado */
        String selected = this.names[i];
        // Looks up names[i] in values; the loop stops at the first match past index 0, and no
        // match, or a match only at 0, gives 0.
        int selectedIndex = 0;
        /* Buscar el item seleccionado en la lista de nombres de los valores */
        for (int index = 0; index < this.values.length && selectedIndex == 0; index++) {
            if (selected.equals(this.values[index])) {
                selectedIndex = index;
            }
        }
        /* Seleccionar la posición encontrada */
        this.activity.applyCategory(selectedIndex, true);
        /* Cerrar el diálogo */
        dialogInterface.dismiss();
    }
}
