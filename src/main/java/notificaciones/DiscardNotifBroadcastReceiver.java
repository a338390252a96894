/*
 * Records an analytics "discard" event when its broadcast arrives, labelled by the intent's "type"
 * extra; the label is "notificacion" when extras exist without that key and empty when there are
 * no extras.
 */
package notificaciones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import analytics.AnalyticsTracker;

public class DiscardNotifBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AnalyticsTracker analytics2 = AnalyticsTracker.getInstance(context);

		Bundle bundle = intent.getExtras();
		String type = bundle != null ? bundle.getString("type", "notificacion") : "";

		analytics2.track(type, "discard");
	}
}
