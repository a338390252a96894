/*
 * Logs the "configuracion"/"votame" analytics event, then starts FeedbackActivity using the
 * options activity's stored context.
 */
package aplicacion;

import android.content.Intent;
import android.view.View;

class VoteClickListener implements View.OnClickListener {
    final OpcionesActivity activity;

    VoteClickListener(OpcionesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.analytics.sendEvent("configuracion", "votame");
        Intent intent = new Intent(activity.context, FeedbackActivity.class);
        activity.startActivity(intent);
    }
}
