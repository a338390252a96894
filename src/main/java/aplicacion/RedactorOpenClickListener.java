/*
 * Opens RedactorActivity for one reporter of the team list, passing that reporter and a true
 * "viene_de_equipo" flag.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

import welraRen.RedactorRObject;

class RedactorOpenClickListener implements View.OnClickListener {
    final EquipoActivity.RedactorAdapter.RedactorHolder holder;
    final EquipoActivity.RedactorAdapter adapter;
    final View view;

    RedactorOpenClickListener(EquipoActivity.RedactorAdapter.RedactorHolder redactorHolder, EquipoActivity.RedactorAdapter redactorAdapter, View view) {
        this.holder = redactorHolder;
        this.adapter = redactorAdapter;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // The index is the Integer tag of the view given to the constructor, not of the clicked
        // view, so that tag must be set and lie within items.
        RedactorRObject redactorrObject = (RedactorRObject) this.holder.adapter.items.get((Integer) this.view.getTag());
        Intent intent = new Intent(this.holder.adapter.activity, RedactorActivity.class);
        intent.putExtra("redactor", redactorrObject);
        intent.putExtra("viene_de_equipo", true);
        this.holder.adapter.activity.startActivity(intent);
    }
}
