/*
 * Refreshes home-screen widgets whenever the service receives a start command. It reads the stored
 * widget ids from the "widgets" table and asks AppWidgetManager for the ids placed for the two
 * provider classes that a subclass returns from getWidget and getWidgetMediano. Only ids present
 * in both lists are passed to the subclass's actualizarWidget.
 */
package com.weltefen.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

import com.weltefen.utiles.DB;

import java.util.ArrayList;

public abstract class ServicioWidgetAbstract extends Service {

	public final IBinder localBinder = new Binder();

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		// The refresh runs synchronously inside onStartCommand, before the default start mode from
		// Service is returned.
		ejecutar();
		return super.onStartCommand(intent, flag, startId);
	}

	private void ejecutar() {
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		SQLiteDatabase db = DB.iniciar(this);
		ArrayList<Integer> lista = new ArrayList<Integer>();
		// If DB.iniciar returns null, lista stays empty and no widget is refreshed.
		if (db != null) {
			Cursor c = db.rawQuery("SELECT id FROM widgets ", new String[] {});
			while (c.moveToNext()) {
				lista.add(c.getInt(0));
			}
			c.close();
			db.close();
		}

		int[] appIDs = manager.getAppWidgetIds(new ComponentName(this, getWidget()));
		actualizaCadaWidget(manager, lista, appIDs);

		appIDs = manager.getAppWidgetIds(new ComponentName(this, getWidgetMediano()));
		actualizaCadaWidget(manager, lista, appIDs);
	}

	private void actualizaCadaWidget(AppWidgetManager manager, ArrayList<Integer> lista, int[] appIDs) {
		if (appIDs.length != 0) {
			for (int i : appIDs) {
				// A widget placed on the home screen but without a stored row is skipped, and so
				// is a stored id that is no longer placed.
				if (lista.contains(i)) {
					actualizarWidget(this, manager, i);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public abstract void actualizarWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

	protected abstract Class<?> getWidget();

	protected abstract Class<?> getWidgetMediano();

	protected abstract Class<?> getWidgetReloj();

}
