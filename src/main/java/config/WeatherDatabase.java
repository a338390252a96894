/*
 * Keeps one shared writable SQLite handle for the app and defines how its schema is built and
 * brought up to date. getDatabase lazily opens "prediccion.db" at version 288 through this helper
 * and reopens it if it was closed. SQLiteOpenHelper then calls onCreate for a new file, or
 * onUpgrade when the stored version is lower. onCreate builds every table and seeds rows.
 * onUpgrade runs version-gated steps in ascending order, each guarded by oldVersion below a
 * threshold, so an older install passes through every later step. On the way it moves values from
 * the old configuracion table into AppSettings, and installs below 210 are wiped and rebuilt
 * instead.
 */
package config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import aplicacion.tiempo.R;

import java.util.ArrayList;
import java.util.List;

import localidad.MeteoID;

/**
 * This class represents the app internal database, and perform its on create
 * and update operations
 */
public final class WeatherDatabase extends SQLiteOpenHelper {

	/**
	 * Kept for onUpgrade, which needs it to reach AppSettings and the string-array resources.
	 */
	private Context context;

	/**
	 * Database reference
	 */
	private static SQLiteDatabase database;

	/**
	 * Only stores the context; opening is deferred until getWritableDatabase is called, which is
	 * when onCreate or onUpgrade run.
	 */
	public WeatherDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
						   int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * Ensures the singleton use of this class
	 * 
	 * @param context
	 *            Application context
	 * @return The application database
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		// Synchronized, so concurrent callers share one handle; a null or closed handle makes a
		// new helper open the file again.
		if (database == null
				|| !database.isOpen()) {
			// Raising the 288 passed here makes the helper call onUpgrade with the stored lower
			// version as oldVersion.
			database = new WeatherDatabase(context, "prediccion.db",
										   null, 288).getWritableDatabase();
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Creates localidades with the full current column set, including mapeo and pais, so fresh
		// installs end with the same shape the upgrade steps produce.
		database.execSQL("CREATE TABLE localidades (obvavia INTEGER, geoname INTEGER, nombre TEXT, id_alertas INTEGER, provincia TEXT, url TEXT, buscada INTEGER, fija INTEGER, live INTEGER, creacion BIGINT, latitud REAL NOT NULL DEFAULT 0.0, longitud REAL NOT NULL DEFAULT 0.0, notificar INTEGER NOT NULL DEFAULT 1, map_cache BIGINT NOT NULL DEFAULT 0, map_type INTEGER NOT NULL DEFAULT 0, mapeo INTEGER NOT NULL DEFAULT 0, pais INTEGER NOT NULL DEFAULT 58, PRIMARY KEY (obvavia, geoname))");
		database.execSQL("CREATE TABLE widgets (id INTEGER PRIMARY KEY ON CONFLICT REPLACE, obvavia INTEGER, geoname INTEGER, tipo_widget INTEGER, color_fondo INTEGER,color_fuente INTEGER, icono INTEGER, live INTEGER)");
		database.execSQL("CREATE TABLE valoracion (id INTEGER PRIMARY KEY ON CONFLICT REPLACE, valoracion INTEGER, version INTEGER, idioma TEXT, pais INTEGER, fecha BIGINT DEFAULT CURRENT_TIMESTAMP)");
		// Values are positional in column order (id, valoracion, version, idioma, pais, fecha),
		// seeding the single row id 0.
		database.execSQL("INSERT INTO valoracion VALUES ('0','2','0','en','0','0')");
		database.execSQL("CREATE TABLE notif_exec (obvavia INTEGER, geoname INTEGER, exec_moderada BIGINT DEFAULT 0, exec_nieve BIGINT DEFAULT 0, exec_heladas BIGINT DEFAULT 0, exec_chs BIGINT DEFAULT 0, PRIMARY KEY (obvavia, geoname))");
		database.execSQL("CREATE TABLE logros (id INTEGER PRIMARY KEY, conseguido BIGINT, objetivo INTEGER, progreso INTEGER)");
		// Seeds six achievement rows, ids 0 to 5, with objetivo targets 1, 1, 1, 5, 7, 1 and
		// progreso 0; upgrades add ids 0 to 4 below 213 and id 5 below 221.
		database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('0','0','1','0')");
		database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('1','0','1','0')");
		database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('2','0','1','0')");
		database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('3','0','5','0')");
		database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('4','0','7','0')");
		database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('5','0','1','0')");
		database.execSQL("CREATE TABLE alertCache(id INTEGER PRIMARY KEY, maxRisk INTEGER, cantidad INTEGER, lastUpdate BIGINT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// These three settings are written on every upgrade, whatever the old version, before any
		// schema step runs.
		final AppSettings settings = AppSettings.getInstance(context);
		settings.setUpdateScreen(true);
		settings.setPostUpdate(true);
		settings.setOldVersion(oldVersion);
		// For example, oldVersion 200 drops everything, rebuilds with onCreate and returns, so
		// none of the later steps run, since onCreate already yields the current schema.
		if (oldVersion < 210) { // Eliminación de todas las tablas y sus datos,
			// se vuelven a crear al final
			Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
			// Table names are collected into a list first and dropped only after the loop over
			// sqlite_master has finished.
			List<String> tablas = new ArrayList<>();
			while (cursor.moveToNext()) {
				tablas.add(cursor.getString(0));
			}
			for (String tabla : tablas) {
				database.execSQL("DROP TABLE IF EXISTS " + tabla);
			}
			cursor.close();
			// Eliminación de índices
			database.execSQL("DROP INDEX IF EXISTS localidad_dia");
			database.execSQL("DROP INDEX IF EXISTS localidad_dia_hora");
			// Recreates the current schema with its seed rows.
			onCreate(database); // Se crean de nuevo todas las tablas
			return; // acaba la ejecución
		}
		// For example, oldVersion 212 runs this step and every later one; oldVersion 230 starts at
		// the step below 232.
		if (oldVersion < 213) {
			database.execSQL("DROP TABLE IF EXISTS avisoProximasHoras");
			// Inserts achievement ids 0 to 4; id 5 is added by the step below 221, which also runs
			// for any version below 213.
			database.execSQL("CREATE TABLE logros (id INTEGER PRIMARY KEY, conseguido BIGINT, objetivo INTEGER, progreso INTEGER)");
			database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('0','0','1','0')");
			database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('1','0','1','0')");
			database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('2','0','1','0')");
			database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('3','0','5','0')");
			database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('4','0','7','0')");
		}
		if (oldVersion < 221) {
			database.execSQL("CREATE TABLE alertCache(id INTEGER PRIMARY KEY, maxRisk INTEGER, cantidad INTEGER, lastUpdate BIGINT)");
			database.execSQL("DROP TABLE IF EXISTS satelites");
			database.execSQL("DROP TABLE IF EXISTS unidadesDefecto");
			database.execSQL("INSERT INTO logros (id,conseguido,objetivo,progreso) VALUES ('5','0','1','0')");
			// A positive fecha in valoracion row 0 sets configuracion entry 28 to -1; the step
			// below 258 later copies entry 28 into setContadorValoracionRestante.
			Cursor cursor = database.rawQuery("SELECT fecha FROM valoracion WHERE id=0", new String[]{});
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0)
					database.execSQL("UPDATE configuracion SET valor=-1 WHERE id=28");
			}
			cursor.close();
			// Widgets of type 5 or 8 with color_fuente 0 are switched to 1, one UPDATE per
			// matching id.
			cursor = database.rawQuery("SELECT id FROM widgets WHERE (tipo_widget=5 OR tipo_widget=8) AND color_fuente=0", new String[]{});
			while (cursor.moveToNext()) {
				database.execSQL("UPDATE widgets SET color_fuente=1 WHERE id=" + cursor.getInt(0));
			}
			cursor.close();
		}
		if (oldVersion < 232) {
			database.execSQL("DROP TABLE IF EXISTS radares");
			database.execSQL("DROP TABLE IF EXISTS paises");
		}
		if (oldVersion < 248) {
			// Rebuilds localidades inside a transaction: create the new table, copy each row, drop
			// the old table, rename the copy. The copy lacks mapeo and pais, which the steps below
			// 250 and 258 add.
			database.beginTransaction();
			database.execSQL("CREATE TABLE localidadesBackup (obvavia INTEGER, geoname INTEGER, nombre TEXT, id_alertas INTEGER, provincia TEXT, url TEXT, buscada INTEGER, fija INTEGER, live INTEGER, creacion BIGINT, latitud REAL NOT NULL DEFAULT 0.0, longitud REAL NOT NULL DEFAULT 0.0, notificar INTEGER NOT NULL DEFAULT 1, map_cache BIGINT NOT NULL DEFAULT 0, map_type INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (obvavia, geoname))");
			Cursor cursor = database.rawQuery("SELECT * FROM localidades", new String[]{});
			while (cursor.moveToNext()) {
				final ContentValues valores = new ContentValues();
				// The old single id becomes obvavia and geoname is always 0, so each migrated row
				// keeps a unique composite key.
				valores.put("obvavia", cursor.getInt(cursor.getColumnIndex("id")));
				valores.put("geoname", 0);
				valores.put("nombre", cursor.getString(cursor.getColumnIndex("nombre")));
				// Old column names map to new ones here: alertas to id_alertas and seleccionada to
				// live.
				valores.put("id_alertas", cursor.getInt(cursor.getColumnIndex("alertas")));
				valores.put("provincia", cursor.getString(cursor.getColumnIndex("provincia")));
				valores.put("url", cursor.getString(cursor.getColumnIndex("url")));
				valores.put("buscada", cursor.getInt(cursor.getColumnIndex("buscada")));
				valores.put("fija", cursor.getInt(cursor.getColumnIndex("fija")));
				valores.put("live", cursor.getInt(cursor.getColumnIndex("seleccionada")));
				valores.put("creacion", cursor.getLong(cursor.getColumnIndex("creacion")));
				valores.put("latitud", cursor.getDouble(cursor.getColumnIndex("latitud")));
				valores.put("longitud", cursor.getDouble(cursor.getColumnIndex("longitud")));
				// Cursor.getColumnIndex returns -1 for a missing column, so rows from schemas
				// without notificar, map_cache or map_type get 1, 0 and 0, matching the table
				// defaults.
				if (cursor.getColumnIndex("notificar") != -1) {
					valores.put("notificar", cursor.getInt(cursor.getColumnIndex("notificar")));
				} else {
					valores.put("notificar", 1);
				}
				if (cursor.getColumnIndex("map_cache") != -1)
					valores.put("map_cache", cursor.getLong(cursor.getColumnIndex("map_cache")));
				else
					valores.put("map_cache", 0);
				if (cursor.getColumnIndex("map_type") != -1)
					valores.put("map_type", cursor.getInt(cursor.getColumnIndex("map_type")));
				else
					valores.put("map_type", 0);
				database.insert("localidadesBackup", null, valores);
			}
			cursor.close();
			database.execSQL("DROP TABLE localidades");
			database.execSQL("ALTER TABLE localidadesBackup RENAME TO localidades");
			// Marking success before endTransaction commits the block; ending without it rolls
			// every change in the block back.
			database.setTransactionSuccessful();
			database.endTransaction();
			// The forecast tables and their indexes are dropped outside any transaction.
			database.execSQL("DROP TABLE predicciones");
			database.execSQL("DROP TABLE dias");
			database.execSQL("DROP TABLE horas");
			// Eliminación de índices
			database.execSQL("DROP INDEX IF EXISTS localidad_dia");
			database.execSQL("DROP INDEX IF EXISTS localidad_dia_hora");
			database.beginTransaction();
			database.execSQL("CREATE TABLE notif_exec (obvavia INTEGER, geoname INTEGER, exec_moderada BIGINT DEFAULT 0, exec_nieve BIGINT DEFAULT 0, exec_heladas BIGINT DEFAULT 0, exec_chs BIGINT DEFAULT 0, PRIMARY KEY (obvavia, geoname))");
			// notif_values may not exist, so its presence is checked in sqlite_master first; each
			// row's id becomes obvavia with geoname 0, like localidades.
			Cursor existeTabla = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'notif_values'", null);
			if (existeTabla.getCount() > 0) {
				cursor = database.rawQuery("SELECT * FROM notif_values", new String[]{});
				while (cursor.moveToNext()) {
					final ContentValues valores = new ContentValues();
					valores.put("obvavia", cursor.getInt(cursor.getColumnIndex("id")));
					valores.put("geoname", 0);
					valores.put("exec_moderada", cursor.getLong(cursor.getColumnIndex("exec_moderada")));
					valores.put("exec_nieve", cursor.getLong(cursor.getColumnIndex("exec_nieve")));
					valores.put("exec_heladas", cursor.getLong(cursor.getColumnIndex("exec_heladas")));
					valores.put("exec_chs", cursor.getLong(cursor.getColumnIndex("exec_chs")));
					database.insert("notif_exec", null, valores);
				}
				cursor.close();
				database.execSQL("DROP TABLE notif_values");
			}
			existeTabla.close();
			database.setTransactionSuccessful();
			database.endTransaction();
			database.beginTransaction();
			// Rebuilds widgets the same way as localidades, copying into a new table with obvavia
			// and geoname columns before swapping it in by rename.
			database.execSQL("CREATE TABLE widgetsBackup (id INTEGER PRIMARY KEY ON CONFLICT REPLACE, obvavia INTEGER, geoname INTEGER, tipo_widget INTEGER, color_fondo INTEGER, color_fuente INTEGER, icono INTEGER, live INTEGER)");
			cursor = database.rawQuery("SELECT * FROM widgets", new String[]{});
			while (cursor.moveToNext()) {
				final ContentValues valores = new ContentValues();
				valores.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				// The old localidad column becomes obvavia with geoname 0, matching the keys
				// given to localidades above.
				valores.put("obvavia", cursor.getInt(cursor.getColumnIndex("localidad")));
				valores.put("geoname", 0);
				valores.put("tipo_widget", cursor.getInt(cursor.getColumnIndex("tipo_widget")));
				valores.put("color_fondo", cursor.getInt(cursor.getColumnIndex("color_fondo")));
				valores.put("color_fuente", cursor.getInt(cursor.getColumnIndex("color_fuente")));
				valores.put("icono", cursor.getInt(cursor.getColumnIndex("icono")));
				valores.put("live", cursor.getInt(cursor.getColumnIndex("live")));
				database.insert("widgetsBackup", null, valores);
			}
			cursor.close();
			database.execSQL("DROP TABLE widgets");
			database.execSQL("ALTER TABLE widgetsBackup RENAME TO widgets");
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		if (oldVersion < 250) {
			database.beginTransaction();
			// Adding a NOT NULL column with a default fills every existing row with 0.
			database.execSQL("ALTER TABLE localidades ADD COLUMN mapeo INTEGER NOT NULL DEFAULT 0");
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		if (oldVersion < 258) {
			database.beginTransaction();
			// Achievement 3 always gets objetivo 5; progreso 4 or more also sets the settings flag
			// and raises progreso to 5, while for example progreso 2 stays at 2.
			Cursor cursor = database.rawQuery("SELECT progreso FROM logros WHERE id=3",new String[]{});
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0)<4)
					database.execSQL("UPDATE logros SET objetivo=5 WHERE id=3");
				else {
					settings.setLogro02Radares(true);
					database.execSQL("UPDATE logros SET objetivo=5 WHERE id=3");
					database.execSQL("UPDATE logros SET progreso=5 WHERE id=3");
				}
			}
			cursor.close();
			database.setTransactionSuccessful();
			database.endTransaction();
			database.beginTransaction();
			// configuracion holds id/value pairs; each recognised id is copied into AppSettings,
			// unlisted ids are ignored, and the table is then dropped.
			cursor = database.rawQuery("SELECT id,valor FROM configuracion", new String[]{});
			// aux1 and aux2 gather ids 18 and 19 for the MeteoID built after the loop; aux3 keeps
			// id 9's value, default 58, for the pais column added below.
			int aux1 = 0, aux2 = 0, aux3 = 58;
			int resultado;
			while (cursor.moveToNext()) {
				switch (cursor.getInt(0)) {
					case 2:
						settings.setPosIdioma(cursor.getInt(1));
						break;

					case 3:
						resultado = cursor.getInt(1);
						// A stored temperature unit of 3 is saved as 2; other values pass through
						// unchanged.
						if (resultado == 3) {
							resultado = 2;
						}
						settings.setUnidadTemperatura(resultado);
						break;

					case 4:
						settings.setUnidadVelocidad(cursor.getInt(1));
						break;

					case 9:
						resultado = cursor.getInt(1);
						// The value 999 is replaced by 58 both in settings and in aux3.
						if (resultado == 999) {
							resultado = 58;
						}
						settings.setIdPaisPerfil(resultado);
						aux3 = resultado;
						break;

					case 11:
						settings.setUnidadPrecipitacion(cursor.getInt(1));
						break;

					case 12:
						settings.setUnidadLongitud(cursor.getInt(1));
						break;

					case 13:
						settings.setNotificacionAlertas(cursor.getInt(1) == 1);
						break;

					case 14:
						settings.setSonidoNotif(cursor.getInt(1) == 1);
						break;

					case 15:
						settings.setVibracionNotif(cursor.getInt(1) == 1);
						break;

					case 17:
						settings.setUnidadPresion(cursor.getInt(1));
						break;

					case 18:
						aux1 = cursor.getInt(1);
						break;

					case 19:
						aux2 = cursor.getInt(1);
						break;

					case 25:
						settings.setLiveActivo(cursor.getInt(1) == 1);
						break;

					case 26:
						settings.setAvisoAsistente(cursor.getInt(1) == 1);
						break;

					case 27:
						settings.setAvisoProximasHoras(cursor.getInt(1) == 1);
						break;

					case 28:
						settings.setContadorValoracionRestante(cursor.getInt(1));
						break;

					case 29:
						settings.setNumVisitas(cursor.getInt(1));
						break;

					case 32:
						settings.setTbarraLive(cursor.getInt(1) == 1);
						break;

					case 33:
						settings.setTbarraActivo(cursor.getInt(1) == 1);
						break;
				}
			}
			cursor.close();
			// With neither id 18 nor id 19 present, this stores MeteoID(0, 0).
			settings.setTbarraId(new MeteoID(aux1, aux2));
			database.execSQL("DROP TABLE IF EXISTS configuracion");
			database.setTransactionSuccessful();
			database.endTransaction();
			// The default is concatenated from aux3, and ADD COLUMN applies it to every existing
			// row; for example, id 9 stored as 999 gives each locality pais 58.
			final String SQL_LOCALIDADES_CREATE_PAIS_VALUE = "ALTER TABLE localidades ADD COLUMN pais INTEGER NOT NULL DEFAULT " + aux3;
			database.beginTransaction();
			database.execSQL(SQL_LOCALIDADES_CREATE_PAIS_VALUE);
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		if (oldVersion < 266) {
			// The saved position is read as an index into the idiomas_code array with "en_GB"
			// removed, and the code at that index becomes the language id; an index outside that
			// list makes get throw IndexOutOfBoundsException.
			int ididioma = settings.getPosIdioma();
			String[] idi = context.getResources().getStringArray(R.array.idiomas_code);
			ArrayList<String> idiomas = new ArrayList<>();
			for (int i = 0; i < idi.length; i++) {
				idiomas.add(idi[i]);
			}
			idiomas.remove("en_GB");
			settings.setIdiomaId(idiomas.get(ididioma));
			// Profile countries 48 or 83 with "en" are switched to "en_GB"; the same check is
			// repeated in the step below 282, so installs between 266 and 281 also get it.
			if ((settings.getIdPaisPerfil()==48 || settings.getIdPaisPerfil()==83) && settings.getIdiomaId().equals("en"))
				settings.setIdiomaId("en_GB");
		}
		if (oldVersion < 271) {
			// Copies the boolean satellite-view setting into radarSat as 1 or 0.
			settings.setRadarSat(settings.isVistaSatelite() ? 1 : 0);
		}
		if (oldVersion < 282) {
			// Profile country 82 with "pt" becomes "pt_BR"; the other language ids are left
			// unchanged.
			if (settings.getIdPaisPerfil()==82 && settings.getIdiomaId().equals("pt"))
				settings.setIdiomaId("pt_BR");
			if ((settings.getIdPaisPerfil()==48 || settings.getIdPaisPerfil()==83) && settings.getIdiomaId().equals("en"))
				settings.setIdiomaId("en_GB");
		}
	}

}
