/*
 * Handles the trash button of a saved-location row in the navigation menu. onClick refuses with a
 * snackbar when a widget uses the location or only one location is left. Otherwise it finds the
 * row's SavedLocation in the adapter's items and asks for confirmation, passing this listener and
 * the found position to AlertaOptionListener. removeLocalidad then updates the adapter and hands
 * the deletion to TiempoActivity.
 */
package aplicacion;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import aplicacion.tiempo.R;

import com.google.android.material.snackbar.Snackbar;

import localidad.MeteoID;

class DeleteLocalidadClickListener implements View.OnClickListener {
    localidad.SavedLocation selected;
    final MenuAdapter adapter;
    final MenuAdapter.LocalidadViewHolder holder;

    DeleteLocalidadClickListener(MenuAdapter adapter, MenuAdapter.LocalidadViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Removes the entry at index i and passes id to borrarLocalidad. It does nothing while only
     * one location remains, so the last one is never removed.
     */
    public void removeLocalidad(MeteoID id, int i) {
        // The guard reads the LocationManager's count while the removal acts on the adapter's
        // items list, so index i must refer to the same location as id. The casts require the
        // adapter's activity to be a TiempoActivity and its click listener a MenuNavegador, or a
        // ClassCastException is thrown.
        if (adapter.localidades.size() > 1) {
            adapter.items.remove(i);
            adapter.notifyItemRemoved(i);
            ((TiempoActivity) adapter.activity).borrarLocalidad(id);

            // When one location remains, item 0 is rebound so bindLocalidadItem can switch its
            // trash icon to the locked one.
            if (adapter.localidades.size() == 1) {
                adapter.notifyItemChanged(0);
            }


            ((MenuNavegador) adapter.itemClickListener).showAlertsDialog();
            analytics.AnalyticsTracker.getInstance(adapter.activity).sendEvent("menu", "borrar");
        }
    }

    @Override
    public void onClick(View v) {
        if (adapter.hasWidget(holder.meteoId)) {
            //mostrar error porque hay widget
            if (adapter.activity.findViewById(android.R.id.content) != null) {
                Snackbar.make(adapter.activity.findViewById(android.R.id.content), R.string.localidad_con_widget, Snackbar.LENGTH_LONG).show();
            }

        } else if (adapter.localidades.size() == 1) {
            //no podemos borrar la última localidad
            if (adapter.activity.findViewById(android.R.id.content) != null) {
                Snackbar.make(adapter.activity.findViewById(android.R.id.content), R.string.ultima_localidad, Snackbar.LENGTH_LONG).show();
            }
        } else {
            selected = null;

            //obtenemos la posición correcta
            int position = -1;
            // The holder's adapter position is not used. The index is found by matching meteoId
            // among SavedLocation entries, and setting i to the list size ends the loop at the
            // first match, leaving position at -1 if none matches.
            for (int i = 0; i < adapter.items.size(); ++i) {
                Object item = adapter.items.get(i);
                if (item != null && item instanceof localidad.SavedLocation) {
                    localidad.SavedLocation l = (localidad.SavedLocation) item;
                    if (l.getId().equals(holder.meteoId)) {
                        selected = l;
                        position = i;
                        i = adapter.items.size();
                    }
                }
            }

            if (selected != null) {
                //cuadro de confirmación obligatoria
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
                String localidad = selected.getName();
                String message = String.format(adapter.activity.getResources().getString(R.string.seguro), localidad);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new AlertaOptionListener(this, position));
                builder.setNegativeButton(android.R.string.cancel, new DeleteLocalidadCancelListener(this));
                builder.create().show();
            }
        }
    }
}
