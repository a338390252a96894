/*
 * Keeps alert notification summaries in memory, keyed by zone id, and mirrors them in the
 * alertCache table of the app database. The single instance loads every stored row once, on first
 * use. After that, saveAlert writes to both the map and the table, and getAlert reads only from
 * the map, never the database.
 */
package alertas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import config.WeatherDatabase;

public class AlertCache
{
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process; the
	 * context passed to that first call is the one used for the initial load.
	 */
	private static AlertCache me;
	private SparseArray<AlertNotification> alerts;
	
	private AlertCache(Context context)
	{
		this.alerts = new SparseArray<>();
		SQLiteDatabase db = WeatherDatabase.getDatabase(context);
		// The column order here must match the getInt and getLong indexes read below.
		Cursor c = db.rawQuery("SELECT id,maxRisk,cantidad,lastUpdate FROM alertCache", new String[]{});
		while (c.moveToNext())
		{
			AlertNotification a = new AlertNotification(c.getInt(0), c.getInt(1), c.getInt(2), c.getLong(3));
			this.alerts.put(a.getId(), a);
		}
		c.close();
	}
	
	
	
	public static AlertCache getInstance(Context context)
	{
		if (AlertCache.me == null)
			AlertCache.me = new AlertCache(context);
		
		return AlertCache.me;
	}
	
	
	
	void saveAlert(Context context, AlertNotification alert)
	{
		this.alerts.put(alert.getId(), alert);
		
		SQLiteDatabase db = WeatherDatabase.getDatabase(context);
		ContentValues values = new ContentValues();
		values.put("id", alert.getId());
		values.put("maxRisk", alert.getRisk());
		values.put("cantidad", alert.getCount());
		values.put("lastUpdate", alert.getLastUpdate());
		
		db.beginTransaction();
		db.replace("alertCache", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Returns null when the id was never loaded or saved; AlertTask treats that as a cache miss.
	 */
	public AlertNotification getAlert(int id)
	{
		AlertNotification result = this.alerts.get(id);
		if (result != null)
		{
			return result;
		}
		return null;
	}
}
