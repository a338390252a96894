/*
 * Opens the team screen, EquipoActivity, when the bound view is tapped, starting it from the
 * activity reached through the holder's adapter.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class RedactorEquipoClickListener implements View.OnClickListener {
    final RedactorActivity.RedactorAdapter.ReporterViewHolder holder;
    final RedactorActivity.RedactorAdapter adapter;

    RedactorEquipoClickListener(RedactorActivity.RedactorAdapter.ReporterViewHolder reporterViewHolder, RedactorActivity.RedactorAdapter redactorAdapter) {
        this.holder = reporterViewHolder;
        this.adapter = redactorAdapter;
    }

    @Override
    public void onClick(View view) {
        // The intent carries no extras or flags.
        Intent intent = new Intent(this.holder.adapter.activity, EquipoActivity.class);
        this.holder.adapter.activity.startActivity(intent);
    }
}
