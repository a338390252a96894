/*
 * On screen-on, redraws the time of every clock widget whose id is stored in widgetsReloj, via an
 * anonymous ActualizarWidgetRelojAbstract bound to ActivityTiempoAbstract, then starts
 * ServicioWidgetRelojAbstract with the screen state.
 */
package com.weltefen.utiles;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.weltefen.controladores.ActivityTiempoAbstract;
import com.weltefen.widget.ActualizarWidgetRelojAbstract;
import com.weltefen.widget.ServicioWidgetRelojAbstract;

public class ScreenReceiver extends BroadcastReceiver {

	/**
	 * Set true on screen-off, but only sent in the screen-on branch after being reset, so the
	 * service always receives false.
	 */
	private boolean screenOff;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			screenOff = true;
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			screenOff = false;
			SQLiteDatabase db = DB.iniciar(context);
			if (db != null) {
				Cursor c = SQLiteInstrumentation.rawQuery(db,
						"SELECT id FROM widgetsReloj ", new String[] {});
				// With an empty table moveToFirst is false, so no widget is updated, though the
				// cursor is still closed.
				if (c != null && c.moveToFirst()) {
					AppWidgetManager manager = AppWidgetManager
							.getInstance(context);
					if (manager != null) {
						do {
							int id = c.getInt(0);
							ActualizarWidgetRelojAbstract actualizador = new ActualizarWidgetRelojAbstract(
									context, manager, id) {
								@Override
								protected Class<?> getTiempoActivity() {
									return ActivityTiempoAbstract.class;
								}
							};
							actualizador.actualizarHora(true, false);
						} while (c.moveToNext());
					}
				}
				if (c != null) {
					c.close();
				}
			}
			// Reached even when the database could not be opened.
			Intent i = new Intent(context, ServicioWidgetRelojAbstract.class);
			i.putExtra("screen_state", screenOff);
			context.startService(i);
		}
	}

}
