/*
 * Keeps the chosen interface language as one of the codes in codigoIdioma, loads and saves it
 * through row 2 of the configuracion table, and applies it to the app's Resources. The stored
 * number is not the array index: relacionIdioma maps an index to its stored value, and
 * relacionIdiomaInverso maps a stored value back to the index. Loading happens once unless forced.
 * A stored 0, or a missing row, selects "-", which stands for the device's own language.
 */
package com.weltefen.utiles;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Locale;

final public class Idioma {
	private static boolean cargado = false;
	/**
	 * Starts empty, and establecerIdioma ignores an empty value.
	 */
	private static String idioma = "";
	public final static String [] codigoIdioma={"-", "ca","de","en","es","eu","fr","gl","it","pt","ru"};
	/**
	 * Example: "pt" sits at index 9 and is stored as 8, while "eu" at index 5 is stored as 9.
	 * relacionIdiomaInverso[8] is 9 and relacionIdiomaInverso[9] is 5, so both codes come back.
	 */
	public final static int [] relacionIdioma={0,1,2,3,4,9,5,6,7,8,10};
	public final static int [] relacionIdiomaInverso={0,1,2,3,4,6,7,8,9,5,10};

    /**
     * Opens and closes its own database, and forzar makes it reread even after a load. cargado is
     * set even when no database was available, leaving the language unchanged.
     */
    public static void cargar (Context contexto, boolean forzar) {
        if (!isCargado() || forzar) {
            SQLiteDatabase db = DB.iniciar(contexto);
            if (db != null) {
                leeIdidoma(contexto, db);
                db.close();
            }

            setCargado(true);
        }
    }

	/**
	 * Uses the caller's open database and leaves closing it to the caller. Unlike the other
	 * overload, it never reloads once loaded.
	 */
	public static void cargar (SQLiteDatabase db, Context contexto) {
		// El valor por defecto que contendrá el objeto idioma lo relacionaremos con el valor que
		// poseemos en la base de datos si existe, en caso contrario dejamos el idioma de defecto
		// especificado en el propio dispositivo
		if (!isCargado()) {
			if (db != null) {
                leeIdidoma(contexto, db);
			}
			
			setCargado(true);
		}
	}

    private static void leeIdidoma(Context contexto, SQLiteDatabase db) {
        Cursor cur;

        int valor = 0;

        if (!(db instanceof SQLiteDatabase)) {
            cur = db.rawQuery("SELECT valor FROM configuracion WHERE id=2", new String[] {});
        } else {
            cur = SQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "SELECT valor FROM configuracion WHERE id=2", new String[] {});
        }
        if (cur.moveToFirst()) {
            valor = cur.getInt(0);
            // The stored value must lie between 0 and 10 to index relacionIdiomaInverso. Values
            // from 1 to 10 select the language and apply it at once. A negative value matches
            // neither branch, so the language stays as it was.
            if (valor > 0) {
                set(relacionIdiomaInverso[valor], contexto);
            }
        }

        // En el caso en el que el usuario no haya definido el idioma se le pondrá por defecto el
        // idioma específicado dentro del propio dispositivo
        if (valor == 0) {
            set(codigoIdioma[0]);
        }

        cur.close();
    }

    /**
     * Finds the index of the current code, ignoring case, and stores its relacionIdioma value; for
     * example, "fr" at index 6 is stored as 5. A code not found from index 1 on, including "-" or
     * an empty one, is stored as 0.
     */
    public static void guardar(Context contexto) {
		if (isCargado()) {
			SQLiteDatabase db = DB.iniciar(contexto);
            if (db != null) {
                int posicion = 0;

                int t = codigoIdioma.length;
                // The posicion == 0 condition stops the loop at the first match.
                for (int i = 1; i < t && posicion == 0; i++) {
                    if (codigoIdioma[i].equalsIgnoreCase(Idioma.get())) {
                        posicion = i;
                    }
                }

                ContentValues valores = new ContentValues();
                valores.put("valor", relacionIdioma[posicion]);
                if (!(db instanceof SQLiteDatabase)) {
                    db.update("configuracion", valores, "id='2'", new String[] {});
                } else {
                    SQLiteInstrumentation.update((SQLiteDatabase) db, "configuracion", valores, "id='2'", new String[] {});
                }

                db.close();
            }
		}
	}

	private static boolean isCargado() {
		return cargado;
	}

	private static void setCargado(boolean cargado) {
		Idioma.cargado = cargado;
	}

	public static String get() {
		return idioma;
	}

    /**
     * Compares with case-sensitive equals, unlike guardar, and returns 0 both for "-" and for a
     * code that is not in the list.
     */
    public static int getPosicion(){
        int i = 0;
        for (String cod : codigoIdioma) {
            if (Idioma.get().equals(cod)) {
                return i;
            }
            i++;
        }
        return 0;
    }

	public static void set(String idioma) {
		Idioma.idioma = idioma;
	}
	
	/**
	 * Any index of 0 or below selects "-", and the index must not exceed 10. Unlike set(String),
	 * this also applies the language to the Resources immediately.
	 */
	public static void set(int idioma, Context contexto) {
	    if (idioma > 0) {
            set(codigoIdioma[idioma]);
        } else {
            set(codigoIdioma[0]);
        }

        Idioma.establecerIdioma(contexto);
	}

    /**
     * Does nothing while idioma is null or empty. Otherwise it changes the locale in the
     * Configuration taken from the context's Resources and pushes that Configuration back with the
     * current display metrics.
     */
    public static void establecerIdioma(Context contexto) {
        Resources res = contexto.getResources();
        Configuration conf = res.getConfiguration();
        if (conf != null && idioma != null && !idioma.equals("")) {
            // codigoIdioma[0] stands for the device's own language.
            conf.locale = idioma.equals(codigoIdioma[0]) ? Locale.getDefault() : new Locale(idioma);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }
}
