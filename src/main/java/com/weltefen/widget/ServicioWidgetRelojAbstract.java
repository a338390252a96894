/*
 * Refreshes clock widgets while the screen is on. On creation it registers a ScreenReceiver for
 * screen-on and screen-off broadcasts. Each start command that does not carry screen_state true
 * runs ejecutar. That method reads the stored ids from widgetsReloj and the placed ids for
 * getWidgetReloj. If widgetsReloj is empty, it first moves rows for placed clock widgets out of
 * the generic widgets table, then calls actualizarWidgetReloj for each placed id found in the
 * stored list.
 */
package com.weltefen.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.weltefen.utiles.DB;
import com.weltefen.utiles.ScreenReceiver;

import java.util.ArrayList;

public abstract class ServicioWidgetRelojAbstract extends Service {

	public final IBinder localBinder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		BroadcastReceiver mReceiver = new ScreenReceiver();
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		boolean screen = false;
		// A null intent, as a restarted service can receive, throws here; the empty catch leaves
		// screen false, so the refresh still runs.
		try {
			screen = intent.getBooleanExtra("screen_state", false);
		} catch (Exception e) {
		}

		// Only a start command with screen_state true skips the refresh; a false or missing extra
		// runs it.
		if (!screen) {
			ejecutar();
		}
		return super.onStartCommand(intent, flag, startId);
	}

	private void ejecutar() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		// Nothing is queried or redrawn while the screen is off.
		if (isScreenOn) {
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			SQLiteDatabase db = DB.iniciar(this);

			Cursor c = null;
			if (db != null) {
				c = db.rawQuery("SELECT id FROM widgetsReloj ", new String[] {});
				ArrayList<Integer> lista = new ArrayList<Integer>();
				while (c.moveToNext()) {
					lista.add(c.getInt(0));
				}
				c.close();
				int[] appIDs = manager.getAppWidgetIds(new ComponentName(this, getWidgetReloj()));
				// Migration happens only while widgetsReloj is empty. For each widgets row whose
				// id is a placed clock widget, the id and localidad are written with replace,
				// which inserts or overwrites, and the row is then deleted from widgets.
				if (lista.isEmpty()) {
					// Move clock widgets still stored in the generic table into widgetsReloj
					c = db.rawQuery("SELECT * FROM widgets ", new String[] {});
					while (c.moveToNext()) {
						int id = c.getInt(c.getColumnIndex("id"));
						if (contiene(appIDs, id)) {
							ContentValues cv = new ContentValues();
							cv.put("id", id);
							cv.put("localidad", c.getInt(c.getColumnIndex("localidad")));
							db.replace("widgetsReloj", null, cv);
							db.delete("widgets", "id=?", new String[] { Integer.toString(id) });
							// This adds the value in the row's first column, not necessarily the
							// id read above.
							lista.add(c.getInt(0));
						}
					}
				}
				c.close();
				db.close();
				// Only placed clock widgets that have a stored or just-migrated id are redrawn.
				for (int i : appIDs) {
					if (lista.contains(i)) {
						actualizarWidgetReloj(this, manager, i);
					}
				}
			}
		}
	}

	/**
	 * Linear search over the placed ids; an empty array yields false.
	 */
	private boolean contiene(int[] xs, int i) {
		for (int x : xs) {
			if (x == i) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	public abstract void actualizarWidgetReloj(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

	protected abstract Class<?> getWidgetReloj();

}
