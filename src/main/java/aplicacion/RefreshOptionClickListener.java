package aplicacion;

import android.view.View;
import android.widget.AdapterView;

/**
 * Picking an interval in the refresh dialog's list applies it, then closes the dialog.
 */
class RefreshOptionClickListener implements AdapterView.OnItemClickListener {
    final OpcionesActivity activity;

    RefreshOptionClickListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onOptionSelected(position);
        activity.dialog.dismiss();
    }
}
