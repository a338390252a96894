/*
 * Holds the app's settings as static fields, read once from the configuracion table and written
 * back row by row, with each setting keyed by a numeric id. cargar reads ids 5, 6, 7, 13, 14, 15
 * and 16 through a database the caller passes in, then marks the settings as loaded. guardar saves
 * only after that flag is set, and it writes every one of those ids except 7. Row 7 holds the
 * opinion counter, and cambiarOpinar saves it on its own. The remaining fields exist only in
 * memory, and opinionDelUsuario adds rows to a separate opiniones table.
 */
package com.weltefen.utiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

final public class Configuracion {
    public static final int VERSION_CODE = 149;
    /**
     * Starts equal to VERSION_CODE but is not final, so other code can overwrite it at run time.
     */
    public static int VERSION_CODE_OLD = VERSION_CODE;
    public static final String MARKET = "Google";
    public static final String BBDD = "prediccion.db";

	public static final boolean DEBUG = false;

	/**
	 * Stored under id 5 as 1 or 0, and the same scheme holds for sensacion_termica under id 6.
	 */
	private static boolean graficas = false;
	private static boolean sensacion_termica = false;

	// -1 => ya ha votado / >=0 => cantidad de veces entradas en la aplicación después de la ultima votación
	private static int opinar = 0;

	/**
	 * Set only by cargar after it has read the table. guardar does nothing while this is false, so
	 * in-memory defaults cannot overwrite stored values that were never read.
	 */
	private static boolean cargada = false;

	/**
	 * Cuando sea false la primera opción no irá leyendo todo lo que va almacenado en el tiempo sino que es sólo el último
	 */
	private static boolean reiniciarTiempo = true;

    /**
     * Variable que indica si el usuario quiere permitir o no notificaciones de alerta
     */
    private static boolean notificaciones_alertas = true;

    /**
     * Kept only in memory: neither cargar nor guardar touches it.
     */
    private static boolean apto_para_notificaciones = false;

    /**
     * Indica si son notificaciones silenciosas o no
     */
    private static int tieneSonido = 2;

    /**
     * Variable que indica si debe o no vibrar la alerta cuando llega una nueva
     */
    private static boolean tieneVibracion = true;

    /**
     * Indica si tiene que actualizarse el contenido en el caso de que sea una red wifi
     */
    private static boolean actualizaWifi = true;

    /**
     * Indica si ya se ha avisado sobre que el usuario tiene conexión lenta
     */
    private static boolean aviso_conexion_lenta = false;

    /**
     * Lives only in memory and starts at 0.
     */
    private static int posicionFlipper;
    /**
     * These list objects are created once and never replaced. setDias and setHoras refill them, so
     * a list returned earlier by getDias or getHoras shows the current contents.
     */
    private static ArrayList<Object> dias=new ArrayList<Object>();
    private static ArrayList<Object> horas=new ArrayList<Object>();
	
	/**
	 * These three start as null, change only through their setters and are never persisted by this
	 * class.
	 */
	private static ImagenesCacheadas imagenesCacheadas = null;
	private static String idRegistro = null;
    private static String header = null;
	
	/**
	 * Reads each setting with its own query. When a query returns no row, the field keeps its
	 * current value; for example, tieneSonido stays 2. Does nothing if the settings are already
	 * loaded or db is null, and with a null db cargada stays false, so a later call can retry. The
	 * caller owns db: it is queried here but not closed.
	 */
	public static void cargar(Context contexto, SQLiteDatabase db) {
		if (!isCargada() && db != null) {
			Cursor cur;
			
			// The instanceof test chooses between calling rawQuery directly and going through
			// SQLiteInstrumentation. Both branches run the same SQL, and the same pattern repeats
			// for every query and update in this class.
			if (!(db instanceof SQLiteDatabase)) {
				cur = db.rawQuery("SELECT valor FROM configuracion WHERE id=5", new String[] {});
			} else {
				cur = SQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "SELECT valor FROM configuracion WHERE id=5", new String[] {});
			}
			
			if (cur.moveToFirst()) {
				// Booleans are stored as integers: exactly 1 reads as true, and any other value
				// reads as false.
				setMostrarGraficas(cur.getInt(0)==1);
			}
			cur.close();
			
			if (!(db instanceof SQLiteDatabase)) {
				cur = db.rawQuery("SELECT valor FROM configuracion WHERE id=6", new String[] {});
			} else {
				cur = SQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "SELECT valor FROM configuracion WHERE id=6", new String[] {});
			}
			if (cur.moveToFirst()) {
				setMostrarSensacionTermica(cur.getInt(0)==1);
			}
			cur.close();
			
			if (!(db instanceof SQLiteDatabase)) {
				cur = db.rawQuery("SELECT valor FROM configuracion WHERE id=7", new String[] {});
			} else {
				cur = SQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "SELECT valor FROM configuracion WHERE id=7", new String[] {});				
			}
			if (cur.moveToFirst()) {
				// Copied as a plain int with no conversion, unlike the boolean settings.
				setOpinar(cur.getInt(0));
			}
			cur.close();

            if (!(db instanceof SQLiteDatabase)) {
                cur = db.rawQuery("SELECT valor FROM configuracion WHERE id=13", new String[] {});
            } else {
                cur = SQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "SELECT valor FROM configuracion WHERE id=13", new String[] {});
            }
            if (cur.moveToFirst()) {
                setNotificacionesAlertas(cur.getInt(0)==1);
            }
            cur.close();

            if (!(db instanceof SQLiteDatabase)) {
                cur = db.rawQuery("SELECT valor FROM configuracion WHERE id=14", new String[] {});
            } else {
                cur = SQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "SELECT valor FROM configuracion WHERE id=14", new String[] {});
            }
            if (cur.moveToFirst()) {
                // Copied as the raw int, so whatever number the row holds is kept.
                setTieneSonido(cur.getInt(0));
            }
            cur.close();

            if (!(db instanceof SQLiteDatabase)) {
                cur = db.rawQuery("SELECT valor FROM configuracion WHERE id=15", new String[] {});
            } else {
                cur = SQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "SELECT valor FROM configuracion WHERE id=15", new String[] {});
            }
            if (cur.moveToFirst()) {
                setTieneVibracion(cur.getInt(0)==1);
            }
            cur.close();

            if (!(db instanceof SQLiteDatabase)) {
                cur = db.rawQuery("SELECT valor FROM configuracion WHERE id=16", new String[] {});
            } else {
                cur = SQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "SELECT valor FROM configuracion WHERE id=16", new String[] {});
            }
            if (cur.moveToFirst()) {
                setActualizaWifi(cur.getInt(0)==1);
            }

			cur.close();

			// Each load counts as one more app entry. A counter of 3 becomes 4 and is written
			// straight to row 7 through cambiarOpinar, which opens its own database. A value of -1
			// is left untouched.
			if (Configuracion.getOpinar() >= 0) {
				Configuracion.cambiarOpinar(Configuracion.getOpinar()+1, contexto);
			}
			// Set last, so the counter above is incremented only on the first load that reaches
			// this point.
			setCargada(true);
		}
	}
	
	/**
	 * Opens its own database through DB.iniciar, overwrites rows 5, 6, 13, 14, 15 and 16 with the
	 * current fields, and closes it. Only update is used, so a row that does not exist is not
	 * created.
	 */
	public static void guardar(Context contexto) {	
		if (isCargada()) {
			SQLiteDatabase db = DB.iniciar(contexto);
            if (db != null) {
                // One ContentValues is reused, and each put replaces its single "valor" entry
                // before the next update.
                ContentValues valores = new ContentValues();

                valores.put("valor", (isMostrarGraficas()?1:0));
                if (!(db instanceof SQLiteDatabase)) {
                    db.update("configuracion", valores, "id=5", new String[] {});
                } else {
                    SQLiteInstrumentation.update((SQLiteDatabase) db, "configuracion", valores, "id=5", new String[] {});
                }
                valores.put("valor", (isMostrarSensacionTermica()?1:0));
                if (!(db instanceof SQLiteDatabase)) {
                    db.update("configuracion", valores, "id=6", new String[] {});
                } else {
                    SQLiteInstrumentation.update((SQLiteDatabase) db, "configuracion", valores, "id=6", new String[] {});
                }
                valores.put("valor", (isNotificacionesAlertas()?1:0));
                if (!(db instanceof SQLiteDatabase)) {
                    db.update("configuracion", valores, "id=13", new String[] {});
                } else {
                    SQLiteInstrumentation.update((SQLiteDatabase) db, "configuracion", valores, "id=13", new String[] {});
                }
                // Written as the raw int, matching how cargar reads id 14.
                valores.put("valor", isTieneSonido());
                if (!(db instanceof SQLiteDatabase)) {
                    db.update("configuracion", valores, "id=14", new String[] {});
                } else {
                    SQLiteInstrumentation.update((SQLiteDatabase) db, "configuracion", valores, "id=14", new String[] {});
                }
                valores.put("valor", (isTieneVibracion()?1:0));
                if (!(db instanceof SQLiteDatabase)) {
                    db.update("configuracion", valores, "id=15", new String[] {});
                } else {
                    SQLiteInstrumentation.update((SQLiteDatabase) db, "configuracion", valores, "id=15", new String[] {});
                }
                valores.put("valor", (isActualizaWifi()?1:0));
                if (!(db instanceof SQLiteDatabase)) {
                    db.update("configuracion", valores, "id=16", new String[] {});
                } else {
                    SQLiteInstrumentation.update((SQLiteDatabase) db, "configuracion", valores, "id=16", new String[] {});
                }

                db.close();
            }
		}
	}
	
	public static boolean isMostrarGraficas() {
		return graficas;
	}

	public static void setMostrarGraficas(boolean graficas) {
		Configuracion.graficas = graficas;
	}
	
	public static boolean isMostrarSensacionTermica() {
		return sensacion_termica;
	}
	public static void setMostrarSensacionTermica(boolean mostrar) {
		Configuracion.sensacion_termica = mostrar;
	}
	
	public static boolean isCargada() {
		return cargada;
	}
	public static void setCargada(boolean cargada) {
		Configuracion.cargada = cargada;
	}
	
	public static int getOpinar() {
		return opinar;
	}
	public static void setOpinar(int opinar) {
		Configuracion.opinar = opinar;
	}
	/**
	 * Changes the in-memory counter first, so it changes even when no database is available.
	 * Returns true only when DB.iniciar gave a database, in which case the update on row 7 was
	 * issued and the database closed.
	 */
	public static boolean cambiarOpinar(int opinar, Context contexto) {
		boolean retorno = false;
		Configuracion.setOpinar(opinar);
		SQLiteDatabase db = DB.iniciar(contexto);
		if (db != null) {
			ContentValues valores = new ContentValues();
			valores.put("valor", opinar);
			
			if (!(db instanceof SQLiteDatabase)) {
				db.update("configuracion", valores, "id=7", new String[] {});
			} else {
				SQLiteInstrumentation.update((SQLiteDatabase) db, "configuracion", valores, "id=7", new String[] {});
			}
			db.close();
			retorno = true;
		}
		return retorno;
	}

	
	/**
	 * Inserts one row into opiniones, with id set to paso and opinion set to opinar, then closes
	 * the database. The result tells only whether DB.iniciar returned a database.
	 */
	public static boolean opinionDelUsuario(int opinar, Context contexto, int paso) {
		
		boolean opinion = false;
		
		SQLiteDatabase db = DB.iniciar(contexto);
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put("id", paso);
			cv.put("opinion", opinar);
			
			if (!(db instanceof SQLiteDatabase)) {
				db.insert("opiniones", "", cv);
			} else {
				SQLiteInstrumentation.insert((SQLiteDatabase) db, "opiniones", "", cv);
			}
			
			db.close();	
			opinion = true;
		}
		return opinion;
	}
	
	public static int getPosicionFlipper() {
		return posicionFlipper;
	}
	public static void setPosicionFlipper(int posicionFlipper) {
		Configuracion.posicionFlipper = posicionFlipper;
	}

	public static boolean isReiniciarTiempo() {
		return reiniciarTiempo;
	}
	public static void setReiniciarTiempo(boolean reiniciar) {
		Configuracion.reiniciarTiempo = reiniciar;
	}

	public static ImagenesCacheadas getImagenesCacheadas() {
		return imagenesCacheadas;
	}
	public static void setImagenesCacheadas(ImagenesCacheadas imagenesCacheadas) {
		Configuracion.imagenesCacheadas = imagenesCacheadas;
	}

	public static String getIdRegistro() {
		return idRegistro;
	}
	public static void setIdRegistro(String idRegistro) {
		Configuracion.idRegistro = idRegistro;
	}



    public static boolean isNotificacionesAlertas() {
        return notificaciones_alertas;
    }

    public static void setNotificacionesAlertas(boolean notificar) {
        Configuracion.notificaciones_alertas = notificar;
    }

    public static ArrayList<Object> getDias() {
        return dias;
    }

    public static boolean isAptoParaNotificaciones() {
        return apto_para_notificaciones;
    }

    public static void setAptoParaNotificaciones(boolean puede) {
        Configuracion.apto_para_notificaciones = puede;
    }

    /**
     * Copies the elements into the existing list instead of keeping the argument, so later changes
     * to the caller's list do not show up here.
     */
    public static void setDias(ArrayList<Object> dias) {
        Configuracion.dias.clear();
        Configuracion.dias.addAll(dias);
    }

    public static ArrayList<Object> getHoras() {
        return horas;
    }

    public static void setHoras(ArrayList<Object> horas) {
        Configuracion.horas.clear();
        Configuracion.horas.addAll(horas);
    }

    public static String getHeader() {
        return header;
    }

    public static void setHeader(String header) {
        Configuracion.header = header;
    }

    /**
     * Returns the raw int read from id 14, not a boolean.
     */
    public static int isTieneSonido() {
        return tieneSonido;
    }

    public static void setTieneSonido(int tieneSonido) {
        Configuracion.tieneSonido = tieneSonido;
    }

    public static boolean isTieneVibracion() {
        return tieneVibracion;
    }

    public static void setTieneVibracion(boolean tieneVibracion) {
        Configuracion.tieneVibracion = tieneVibracion;
    }

    public static boolean isActualizaWifi() {
        return actualizaWifi;
    }

    public static void setActualizaWifi(boolean actualizaWifi) {
        Configuracion.actualizaWifi = actualizaWifi;
    }

    /**
     * Kept only in memory: this class never writes it to the database.
     */
    public static boolean isAvisoConexionLenta() {
        return aviso_conexion_lenta;
    }

    public static void setAvisoConexionLenta(boolean aviso_conexion_lenta) {
        Configuracion.aviso_conexion_lenta = aviso_conexion_lenta;
    }
}
