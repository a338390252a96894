/*
 * Turns a click on a row into an item click on the enclosing ListView, so the list's own
 * item-click listener handles it.
 */
package aplicacion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

class CityClickListener implements View.OnClickListener {
    final CountryFilterAdapter adapter;
    final ViewGroup container;

    CityClickListener(CountryFilterAdapter countryFilterAdapter, ViewGroup viewGroup) {
        this.adapter = countryFilterAdapter;
        this.container = viewGroup;
    }

    /**
     * The row's id serves as the position, the child index and the key for the item id.
     */
    @Override
    public void onClick(View view) {
        ((ListView) this.container).performItemClick(((ListView) this.container).getChildAt(view.getId()), view.getId(), ((ListView) this.container).getItemIdAtPosition(view.getId()));
    }
}
