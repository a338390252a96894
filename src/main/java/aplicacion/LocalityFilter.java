package aplicacion;

import android.widget.Filter;

import config.Locality;

import java.text.Normalizer;
import java.util.ArrayList;

/**
 * Accent-insensitive substring filter: name and query are lowercased, NFD-split and stripped of
 * non-ASCII, so "Málaga" matches "mala".
 */
class LocalityFilter extends Filter {
    final CountryFilterAdapter owner;

    LocalityFilter(CountryFilterAdapter countryFilterAdapter) {
        this.owner = countryFilterAdapter;
    }

    /**
     * Filtrar los países de la view
     *
     * @param cs Constraints
     * @return {@link Filter.FilterResults}
     */
    @Override
    protected Filter.FilterResults performFiltering(CharSequence cs) {
        /* Si la query es nula retornar items */
        if (cs == null || cs.toString().isEmpty()) {
            // A null or empty query clears owner.query and returns owner.items itself, unfiltered.
            this.owner.query = "";
            /* Crear un nuevo FilterResults con todas las localidades y retornarlo */
            Filter.FilterResults filtro = new Filter.FilterResults();
            filtro.values = this.owner.items;
            filtro.count = this.owner.items.size();
            return filtro;
        }
        /* Reconvertir la cadena para omitir acentos */
        this.owner.query = Normalizer.normalize(cs.toString().toLowerCase(), Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
        /* Crear una nueva lista y agregar sólo las localidades cuyo nombre sea compatible */
        ArrayList<Locality> hits = new ArrayList<>();
        for (Locality user : this.owner.items) {
            /* Normalizar el nombre del país */
            String countryName = Normalizer.normalize(user.getName().toLowerCase(), Normalizer.Form.NFD)
                    .replaceAll("[^\\p{ASCII}]", "");
            // A query made only of characters with no ASCII base ends up empty and then matches
            // every name.
            if (countryName.contains(this.owner.query)) hits.add(user);
        }
        /* FilterResults */
        Filter.FilterResults results = new Filter.FilterResults();
        results.values = hits;
        results.count = hits.size();
        /* Devolver resultados */
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence cs, Filter.FilterResults fResults) {
        // Filter calls this on the UI thread, after performFiltering has run on a worker thread.
        ArrayList<Locality> active = (ArrayList<Locality>) fResults.values;
        this.owner.clear();
        for (Locality locality : active) {
            this.owner.add(locality);
        }
        this.owner.notifyDataSetChanged();
    }
}
