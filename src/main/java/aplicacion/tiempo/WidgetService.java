/*
 * Handles every broadcast it receives by building a WidgetUpdater for the given context and
 * calling its update.
 */
package aplicacion.tiempo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetService extends BroadcastReceiver {
	
	@Override
	public void onReceive (Context context, Intent intent) {
		WidgetUpdater w = new WidgetUpdater (context);
		w.update ();
	}

}
