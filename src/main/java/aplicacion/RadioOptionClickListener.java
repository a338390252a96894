package aplicacion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

class RadioOptionClickListener implements View.OnClickListener {
    final ViewGroup group;
    final RadioOptionAdapter owner;

    RadioOptionClickListener(RadioOptionAdapter radioOptionAdapter, ViewGroup viewGroup) {
        this.owner = radioOptionAdapter;
        this.group = viewGroup;
    }

    /**
     * The row's id holds its position, set by RadioOptionAdapter.getView; it serves as position
     * and item id, and less the first visible position as child index.
     */
    @Override
    public void onClick(View view) {
        ((ListView) this.group).performItemClick(((ListView) this.group).getChildAt(view.getId() - ((ListView) this.group).getFirstVisiblePosition()), view.getId(), ((ListView) this.group).getItemIdAtPosition(view.getId()));
    }
}
