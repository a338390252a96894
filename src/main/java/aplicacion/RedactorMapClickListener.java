package aplicacion;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RedactorMapClickListener implements View.OnClickListener {
    final RedactorActivity.RedactorAdapter.ReporterViewHolder holder;
    final RedactorActivity.RedactorAdapter adapter;

    RedactorMapClickListener(RedactorActivity.RedactorAdapter.ReporterViewHolder reporterViewHolder, RedactorActivity.RedactorAdapter redactorAdapter) {
        this.holder = reporterViewHolder;
        this.adapter = redactorAdapter;
    }

    @Override
    public void onClick(View view) {
        // Hands the reporter's Facebook link to whichever installed app handles ACTION_VIEW for it; the
        // activity comes from the holder's adapter.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.holder.adapter.activity.reporter.getFacebook()));
        this.holder.adapter.activity.startActivity(intent);
    }
}
