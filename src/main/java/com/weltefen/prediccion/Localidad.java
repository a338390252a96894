/*
 * Models a saved location as a row of the localidades table, together with its Prediccion and its
 * rows in the horas and dias tables. Every constructor goes through inicializar, which sets the
 * fields, clears erronea, makes the object its own delegate and builds a Prediccion only when a
 * database is given. Constructors that find no data set erronea afterwards. guardar writes the row
 * with REPLACE, comprobarLocalidad inserts it only when its id is absent, and borrar removes it
 * with its horas and dias rows unless a widget still refers to it.
 */
package com.weltefen.prediccion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.weltefen.utiles.DB;

public final class Localidad implements LocalidadDelegate {
	private int id;
	private String nombre;
	private String provincia;
	private String url;
	private Prediccion prediccion;
	/**
	 * Stored as 1 or 0 in the fija column; outside callers change it only through establecerFija,
	 * since setFija is private.
	 */
	private boolean fija;
	private int creacion;
	private boolean seleccionada;
	/**
	 * Marks an object that could not be filled from the database; inicializar resets it to false,
	 * so constructors must set it after inicializar returns.
	 */
	private boolean erronea;
	/**
	 * Only changed through setPendBorrar; neither borrar nor guardar reads or writes it.
	 */
	private boolean pendBorrar;
	
	/**
	 * Refers to this same object after every constructor, because inicializar always calls
	 * setDelegate(this); callers replace it through setDelegate.
	 */
	private LocalidadDelegate delegate;
	private double longitud;
	private double latitud;
		
	/**
	 * Reads the cursor's current row without moving or closing the cursor, so the caller positions
	 * and owns it; fija and seleccionada become true only when the stored value is exactly 1.
	 */
	public Localidad(SQLiteDatabase db, Cursor cursor) {
		this.inicializar(db,cursor.getInt(cursor.getColumnIndex("id")),
				 		 cursor.getString(cursor.getColumnIndex("nombre")),
				 		 cursor.getString(cursor.getColumnIndex("provincia")),
				 		 cursor.getString(cursor.getColumnIndex("url")),
				 		 cursor.getInt(cursor.getColumnIndex("creacion")),
				 		 cursor.getInt(cursor.getColumnIndex("fija")) == 1,
				 		 cursor.getInt(cursor.getColumnIndex("seleccionada")) == 1,
				 		 cursor.getDouble(cursor.getColumnIndex("longitud")),
				 		 cursor.getDouble(cursor.getColumnIndex("latitud")));		
	}
	
	/**
	 * Loads the row with this id; if db is null or no row matches, the object keeps the id but
	 * gets empty strings, zero coordinates and erronea set to true.
	 */
	public Localidad(SQLiteDatabase db, int identificador) {
		if (db != null) {
			Cursor payload;		
			String[] selectArguments = new String[] {
					Integer.toString(identificador)
			};
			if (!(db instanceof SQLiteDatabase)) {
				payload = db.rawQuery("SELECT * FROM localidades WHERE id=? ORDER BY orden ASC",selectArguments);
			} else {
				payload = SQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "SELECT * FROM localidades WHERE id=? ORDER BY orden ASC",selectArguments);
			}
			// Intenta crear la localidad a partir del cursor formado por la consulta.
			if (payload.moveToFirst()) {
				this.inicializar(db,identificador,
						 		 payload.getString(payload.getColumnIndex("nombre")),
						 		 payload.getString(payload.getColumnIndex("provincia")),
						 		 payload.getString(payload.getColumnIndex("url")),
						 		 payload.getInt(payload.getColumnIndex("creacion")),
						 		 payload.getInt(payload.getColumnIndex("fija")) == 1,
						 		 payload.getInt(payload.getColumnIndex("seleccionada")) == 1,
						 		 payload.getDouble(payload.getColumnIndex("longitud")),
						 		 payload.getDouble(payload.getColumnIndex("latitud")));
			} else {
				// setErronea has to come after inicializar, which would otherwise reset erronea to
				// false.
				this.inicializar(db, identificador, "", "", "", 0, false, false, 0, 0);
				this.setErronea(true);
			}
			// The cursor is closed in both branches, after the row has been read.
			payload.close();
		} else {
			this.inicializar(db, identificador, "", "", "", 0, false, false, 0, 0);
			this.setErronea(true);
		}
	}
	
	public Localidad(SQLiteDatabase db, int identificador, String nombre, String provincia, String url, 
			int creacion, boolean fija, boolean seleccionada, double longitud, double latitud) {
		this.inicializar(db, identificador, nombre, provincia, url, creacion, fija, seleccionada,longitud,latitud);
	}
	
	/**
	 * id still holds its default 0 here, so this object gets id 0, no Prediccion because db is
	 * null, and erronea true.
	 */
	public Localidad() {
		this.inicializar(null,this.id,"","","",0,false,false,0,0);
		this.setErronea(true);
	}
	
	private final void inicializar(SQLiteDatabase db, int identificador, String nombre, String provincia, String url, 
			int creacion, boolean fija, boolean seleccionada, double longitud, double latitud) {
		this.setId(identificador);
		this.setNombre(nombre);
		this.setProvincia(provincia);
		this.setUrl(url);
		this.setFija(fija);
		this.setCreacion(creacion);
		this.setSeleccionada(seleccionada);
		this.setErronea(false);
		this.setLongitud(longitud);
		this.setLatitud(latitud);
		
		// The Prediccion is created last, after every field and the delegate have been set on the
		// object it receives.
		this.setDelegate(this);
		this.inicializarPrediccion(db);
	}
	
	/**
	 * Replaces any existing Prediccion; with a null db the location has none, and guardar then
	 * skips saving it or writes a default salida.
	 */
	public final void inicializarPrediccion(SQLiteDatabase db) {
		if (db == null) {
			this.prediccion = null;
		} else {
			this.prediccion = new Prediccion(db,this);
		}
	}
	
	/**
	 * Without forzado, it returns false and deletes nothing when any row in widgets or in
	 * widgetsReloj refers to this id; otherwise it hands off to the static borrar. Each cursor is
	 * closed before the method returns or runs the next query.
	 */
	public final boolean borrar(SQLiteDatabase db, boolean forzado) {
		// En caso de ser forzado, se borra la localidad.
		// Si no, hay que buscar si esta localidad es asignada a algun widget.
		if (forzado) {
			return Localidad.borrar(db, this);
		} else {
			// Comprueba si la localidad es asignada a algun widget de prediccion.
			String[] whereArguments = new String[] {
					Integer.toString(this.getId())
			};
			Cursor cursor;
			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.rawQuery("SELECT id FROM widgets WHERE localidad=?",whereArguments);
			} else {
				cursor = SQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "SELECT id FROM widgets WHERE localidad=?",whereArguments);
			}
			// Si se encuentra en un widget, entonces no se borra, ni se marca para ser borrada.
			if (cursor.moveToFirst()) {
				cursor.close();
				return false;
			} else {
				cursor.close();
				// En caso contrario, se comprueba si se encuentra en algun widget de reloj.
				String[] whereArgumentss = new String[] {
						Integer.toString(this.getId())
				};
				if (!(db instanceof SQLiteDatabase)) {
					cursor = db.rawQuery("SELECT id FROM widgetsReloj WHERE localidad=?",whereArgumentss);
				} else {
					cursor = SQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "SELECT id FROM widgetsReloj WHERE localidad=?",whereArgumentss);
				}
				if (cursor.moveToFirst()) {
					cursor.close();
					return false;
				} else {
					cursor.close();
					return Localidad.borrar(db, this);
				}				
			}
		}
	}
	
	/**
	 * Deletes the child rows in horas and dias before the localidades row, all matched by the same
	 * id. It returns true whenever db is non-null, even if no row matched; being static and
	 * synchronized, concurrent deletions run one at a time.
	 */
	private final static synchronized boolean borrar(SQLiteDatabase db, Localidad localidad) {
		boolean isBorrado = false;
		if ( db != null ) {
			isBorrado = true;
			String[] whereArguments = new String[] {
					Integer.toString(localidad.getId())
				};
			if (!(db instanceof SQLiteDatabase)) {
				db.delete("horas","localidad=?",whereArguments);
			} else {
				SQLiteInstrumentation.delete((SQLiteDatabase)db, "horas","localidad=?",whereArguments);
			}
			if (!(db instanceof SQLiteDatabase)) {
				db.delete("dias","localidad=?",whereArguments);
			} else {
				SQLiteInstrumentation.delete((SQLiteDatabase)db, "dias","localidad=?",whereArguments);
			}
			if (!(db instanceof SQLiteDatabase)) {
				db.delete("localidades","id=?",whereArguments);
			} else {
				SQLiteInstrumentation.delete((SQLiteDatabase)db, "localidades","id=?",whereArguments);
			}
		}
		return isBorrado;
	}
	
	/**
	 * Writes the row with the given orden and salida fixed at 0, leaving out longitud and latitud,
	 * then saves the Prediccion through its guardar with false.
	 */
	public final synchronized void guardar(SQLiteDatabase db, int orden) {
		ContentValues valores = new ContentValues();
		valores.put("id",this.getId());
		valores.put("nombre",this.getNombre());
		valores.put("provincia",this.getProvincia());
		valores.put("url",this.getUrl());
		valores.put("fija", (this.isFija() ? 1 : 0));
		valores.put("creacion",this.getCreacion());
		valores.put("salida",0);
		valores.put("seleccionada", (this.isSeleccionada() ? 1 : 0));
		valores.put("orden",orden);
		if (!(db instanceof SQLiteDatabase)) {
			db.replace("localidades",null,valores);
		} else {
			SQLiteInstrumentation.replace((SQLiteDatabase)db, "localidades",null,valores);
		}
		Prediccion prediccion = this.getPrediccion();
		if (prediccion != null) {
			prediccion.guardar(db,false);
		}
	}	
	/**
	 * Guarda los datos propios de la localidad con el orden indicado y, si la hay, su prediccion.
	 * @param contexto
	 */
	public final synchronized void guardar(Context contexto, int orden) {
		// Opens a database through DB.iniciar and closes it after saving; nothing is saved when
		// DB.iniciar returns null.
		SQLiteDatabase db = DB.iniciar(contexto);
		if (db != null) {
			this.guardar(db,orden);
			db.close();
		}
	}
	
	/**
	 * Writes the row including longitud and latitud, taking salida from the Prediccion or 12 when
	 * there is none; orden is not included and the Prediccion itself is not saved.
	 */
	public final synchronized void guardar(SQLiteDatabase db) {
		ContentValues valores = new ContentValues();
		valores.put("id",this.getId());
		valores.put("nombre",this.getNombre());
		valores.put("provincia",this.getProvincia());
		valores.put("url",this.getUrl());
		valores.put("fija", (this.isFija() ? 1 : 0));
		valores.put("creacion",this.getCreacion());
		valores.put("salida",(this.getPrediccion() != null ? this.getPrediccion().getSalida() : 12));
		valores.put("seleccionada", (this.isSeleccionada() ? 1 : 0));
		valores.put("longitud",this.getLongitud());
		valores.put("latitud",this.getLatitud());
		if (!(db instanceof SQLiteDatabase)) {
			db.replace("localidades",null,valores);
		} else {
			SQLiteInstrumentation.replace((SQLiteDatabase)db, "localidades",null,valores);
		}
	}
	/**
	 * Guarda solo los datos propios de la localidad, sin su prediccion.
	 * @param contexto
	 */
	public final synchronized void guardar(Context contexto) {
		// Same open, save and close sequence as the overload with orden, but it calls the overload
		// that leaves the Prediccion unsaved.
		SQLiteDatabase db = DB.iniciar(contexto);
		if (db != null) {
			this.guardar(db);
			db.close();
		}
	}
	
	/**
	 * Returns true only when it had to insert the row. The new row takes the current highest
	 * orden, not one above it: with existing values 0, 1 and 3 it is saved with 3, and in an empty
	 * table with 0.
	 */
	public final boolean comprobarLocalidad(SQLiteDatabase db) {
		boolean creada = false;
		// Si la localidad no existe en la base de datos, se guarda con el mayor orden actual.
		String[] selectArguments = new String[] {
				Integer.toString(this.getId())
		};
		Cursor payload;
		if (!(db instanceof SQLiteDatabase)) {
			payload = db.rawQuery("SELECT id FROM localidades WHERE id=?",selectArguments);
		} else {
			payload = SQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "SELECT id FROM localidades WHERE id=?",selectArguments);
		}
		if (!payload.moveToFirst()) {
			payload.close();
			// The query has no placeholders, so an empty argument array is passed.
			String[] selectArgumenss = new String[] { };
			if (!(db instanceof SQLiteDatabase)) {
				payload = db.rawQuery("SELECT orden FROM localidades ORDER BY orden DESC LIMIT 0,1",selectArgumenss);
			} else {
				payload = SQLiteInstrumentation.rawQuery((SQLiteDatabase)db, "SELECT orden FROM localidades ORDER BY orden DESC LIMIT 0,1",selectArgumenss);
			}
			int orden = 0;
			if ( payload.moveToFirst() ) {
				orden = payload.getInt(payload.getColumnIndex("orden"));
			}
			payload.close();
			this.guardar(db,orden);
			creada = true;
		} else {
			payload.close();
		}
		return creada;
	}

	/**
	 * Required by LocalidadDelegate; inicializar installs this object as its own delegate, and the
	 * callback does nothing here.
	 */
	@Override
	public final void actualizada(Localidad localidad, boolean exito) {
		
	}

	public final int getId() {
		return id;
	}
	private final void setId(int id) {
		this.id = id;
	}

	public final String getNombre() {
		return nombre;
	}
	private final void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public final String getProvincia() {
		return provincia;
	}
	private final void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public final String getUrl() {
		return url;
	}
	private final void setUrl(String url) {
		this.url = url;
	}

	public final Prediccion getPrediccion() {
		return prediccion;
	}

	public final boolean isFija() {
		return fija;
	}
	private final void setFija(boolean fija) {
		this.fija = fija;
	}
	/**
	 * Public way to change fija, since setFija is private.
	 */
	public final void establecerFija(boolean fija) {
		this.setFija(fija);
	}

	public final int getCreacion() {
		return creacion;
	}
	public final void setCreacion(int creacion) {
		this.creacion = creacion;
	}

	public final boolean isSeleccionada() {
		return seleccionada;
	}

	public final void setSeleccionada(boolean seleccionada) {
		this.seleccionada = seleccionada;
	}

	public final boolean isErronea() {
		return erronea;
	}
	private final void setErronea(boolean erronea) {
		this.erronea = erronea;
	}

	public final double getLongitud() {
		return longitud;
	}
	private final void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public final double getLatitud() {
		return latitud;
	}
	private final void setLatitud(double latitud) {
		this.latitud = latitud;
	}
	
	public final void setDelegate(LocalidadDelegate delegado) {
		this.delegate = delegado;
	}

	public boolean isPendBorrar() {
		return pendBorrar;
	}

	public void setPendBorrar(boolean borrar) {
		pendBorrar = borrar;
	}
}
