package aplicacion;

import android.view.View;

/**
 * Limpia el texto de búsqueda al pulsar
 */
class BorrarTextoListener implements View.OnClickListener {
	final BuscadorFragment campoBusqueda;

	BorrarTextoListener(BuscadorFragment campoBusqueda) {
		this.campoBusqueda = campoBusqueda;
	}

	@Override
	public void onClick(View v) {
		// Clears the search text of the fragment's searchEditText, read at the moment of the
		// click.
		campoBusqueda.searchEditText.setText("");
	}
}
