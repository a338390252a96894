package com.weltefen.utiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.weltefen.R;

/**
 * Clase para gestionar los códigos de países disponibles.
 */
public final class Pais {

	/**
	 * Atributo que contiene el código del país disponible.
	 */
	public static final int[] codigoPais = { 18, 135, 19, 48, 20, 182, 196, 67,
			82, 155, 58, 166, 165, 122 };

	/**
	 * Array que contiene las abreviaturas del país.
	 */
	private static final String[] relaccionCodigos = { "es", "fr", "de", "uk",
		"it", "pt", "cl", "ar", "br", "mx", "eu", "hn", "ca", "ru" };

	/**
	 * Array que contiene las abreviaturas de los códigos iso del país.
	 */
	public static final String[] codigosIso = { "es", "fr", "de", "uk", "it",
		"pt", "cl", "ar", "br", "mx", "us", "hn", "ca", "ru" };
	/**
	 * Atributo que contiene un mapeo de códigos con las abreviaturas de los
	 * idiomas del país.
	 */
	public static final SparseArray<String> mapa = new SparseArray<String>() {
		{
			// codigoPais, relaccionCodigos and codigosIso are paired by position, so all three
			// must keep the same length and order. For example, codigoPais[1] = 135 maps to
			// relaccionCodigos[1] = "fr".
			for (int i = 0; i < codigoPais.length; i++) {
				put(codigoPais[i], relaccionCodigos[i]);
			}
		}
	};

	/**
	 * Atributo que contiene un mapeo de códigos con las respectivas urls para compartir.
	 */
	public static final SparseArray<String> url_share = new SparseArray<String>() {
		{
			put(18, "http://www.weltefen.com");
			put(135, "http://www.tameteo.com");
			put(19, "http://www.daswetter.com");
			put(48, "http://www.yourweather.co.uk");
			put(20, "http://www.ilmeteo.net");
			put(182, "http://www.tempo.pt");
			put(196, "http://www.obvavia.cl");
			put(67, "http://www.obvavia.com.ar");
			put(82, "http://www.tempo.com");
			put(155, "http://www.obvavia.mx");
			put(58, "http://www.theweather.com");
			put(166, "http://www.obvavia.hn");
			put(165, "http://www.theweather.net");
			put(122, "http://www.pogoda.com");
		}
	};

	/**
	 * Atributo que contiene un mapeo de códigos con la dirección de las peticiones meteorológicas de la versión móvil de los países.
	 */
	public static final SparseArray<String> url_peticion_movil = new SparseArray<String>() {
		{
			put(18, "http://app.weltefen.com/peticionMovil.php");
			put(135, "http://app.tameteo.com/peticionMovil.php");
			put(19, "http://app.daswetter.com/peticionMovil.php");
			put(48, "http://app.yourweather.co.uk/peticionMovil.php");
			put(20, "http://app.ilmeteo.net/peticionMovil.php");
			put(182, "http://app.tempo.pt/peticionMovil.php");
			put(196, "http://app.obvavia.cl/peticionMovil.php");
			put(67, "http://app.obvavia.com.ar/peticionMovil.php");
			put(82, "http://app.tempo.com/peticionMovil.php");
			put(155, "http://app.obvavia.mx/peticionMovil.php");
			put(58, "http://app.theweather.com/peticionMovil.php");
			put(166, "http://app.obvavia.hn/peticionMovil.php");
			put(165, "http://app.theweather.net/peticionMovil.php");
			put(122, "http://app.pogoda.com/peticionMovil.php");
		}
	};

	/**
	 * Atributo que contiene un mapeo de códigos con las urls de las alertas de los países.
	 */
	private static final SparseArray<String> url_alertas = new SparseArray<String>() {
		{
			put(18, "http://www.weltefen.com/avisos-meteorologicos/");
			put(135, "http://www.tameteo.com/vigilance-meteo/");
			put(19, "http://www.daswetter.com");
			put(48, "http://www.yourweather.co.uk");
			put(20, "http://www.ilmeteo.net");
			put(182, "http://www.tempo.pt");
			put(196, "http://www.obvavia.cl");
			put(67, "http://www.obvavia.com.ar");
			put(82, "http://www.tempo.com");
			put(155, "http://www.obvavia.mx");
			put(58, "http://www.theweather.com");
			put(166, "http://www.obvavia.hn");
			put(165, "http://www.theweather.net");
			put(122, "http://www.pogoda.com");
		}
	};
	
	/**
	 * Atributo que contiene un mapeo de códigos con los respectivos zooms de los mapas.
	 */
	private static final SparseArray<Integer> zooms = new SparseArray<Integer>() {
		{
			put(18, 1);
			put(135, 1);
			put(19, 1);
			put(48, 1);
			put(20, 1);
			put(182, 1);
			put(196, 1);
			put(67, 1);
			put(82, 1);
			put(155, 1);
			put(58, 2);
			put(166, 1);
			put(165, 2);
			put(122, 3);
		}
	};

	/**
	 * Atributo que contiene la longitud de las alertas de cada país.
	 */
	private static final SparseIntArray alertas_longitud = new SparseIntArray() {
		{
			put(18, -3749220);
			put(135, 2457275);
			put(19, 9900000);
			put(48, -3000000);
			put(20, 12000000);
			put(182, -8500000);
			put(196, -71000000);
			put(67, -58381944);
			put(165, -98539800);
			put(166, 3709024);
			put(58, -98539800);
			put(122, 67434200);
		}
	};

	/**
	 * Atributo que contiene la latitud de las alertas de cada país.
	 */
	private static final SparseIntArray alertas_latitud = new SparseIntArray() {
		{
			put(18, 40463667);
			put(135, 46526816);
			put(19, 51000000);
			put(48, 54000000);
			put(20, 42000000);
			put(182, 39500000);
			put(196, -37000000);
			put(67, -34599722);
			put(165, 52462510);
			put(166, -95712891);
			put(58, 40462510);
			put(122, 67434200);
		}
	};

	/**
	 * Atributo que contiene las unidades de velocidad que tiene cada país.
	 */
	private static final SparseIntArray unidad_velocidad = new SparseIntArray() {
		{
			// Every country starts at 0 (km/h). The overrides for 48, 58 and 122 must come after
			// this loop, or the loop would reset them to 0.
			for (int e : codigoPais)
				put(e, 0);
			put(48, 2);
			put(58, 2);
			put(122, 2);
		}
	};

	/**
	 * Atributo que contiene las unidades de temperatura que tiene cada país.
	 */
	private static final SparseIntArray unidad_temperatura = new SparseIntArray() {
		{
			for (int e : codigoPais)
				put(e, 0);
		}
	};

	/**
	 * Atributo que contiene el número de días activos de las alertas de cada país.
	 */
	private static final SparseIntArray alertas_dias = new SparseIntArray() {
		{
			put(18, 3);
			put(135, 2);
			put(19, 2);
			put(48, 2);
			put(20, 2);
			put(182, 2);
			put(196, 0);
			put(67, 0);
			put(82, 0);
			put(155, 0);
			put(58, 0);
			put(166, 0);
			put(165, 0);
			put(122, 0);
		}
	};

	/**
	 * Atributo que contiene las principales ciudades de cada país.
	 */
	private static final SparseArray<int[]> principales_ciudades = new SparseArray<int[]>() {
		{
			put(18, new int[] { 313, 1200, 5662, 7544 });
			put(135, new int[] { 26048, 26126, 26128, 26141 });
			put(19, new int[] { 26301, 27076, 26706, 26566 });
			put(48, new int[] { 34032, 34109, 33432, 33994 });
			put(20, new int[] { 31010, 30351, 31741, 29832 });
			put(182, new int[] { 31995, 32080, 31923, 31877 });
			put(196, new int[] { 18578, 18267, 18258, 18567 });
			put(67, new int[] { 13584, 16931, 13586, 13585 });
			put(58, new int[] { 11290, 10545, 10495, 10452 });
			put(165, new int[] { 8749, 8690, 8268, 8282 });
			put(155, new int[] { 21043, 21045, 22389, 22386 });
		}
	};

	/**
	 * Atributo que contiene los mapas activos de cada país.
	 */
	private static final SparseArray<boolean[]> mapas_activos = new SparseArray<boolean[]>() {
		{
			// Each country gets a 23-slot array that starts all false. This loop must run before
			// the get(...)[n] lines below, or get would return null. Countries with no line below,
			// such as 58, 165 and 166, keep every map off.
			for (int e : codigoPais)
				put(e, new boolean[23]);
			get(18)[0] = true;
			get(18)[8] = true;
			get(18)[9] = true;
			get(135)[1] = true;
			get(135)[8] = true;
			get(19)[2] = true;
			get(19)[8] = true;
			get(48)[3] = true;
			get(48)[8] = true;
			get(20)[4] = true;
			get(20)[8] = true;
			get(182)[5] = true;
			get(182)[8] = true;
			get(196)[6] = true;
			get(196)[7] = true;
			get(67)[10] = true;
			get(67)[11] = true;
			get(82)[12] = true;
			get(82)[13] = true;
			get(82)[14] = true;
			get(155)[15] = true;
			get(155)[16] = true;
			get(122)[8] = true;
		}
	};

	/**
	 * Atributo que contiene el código del país seleccionado.
	 */
	private static int paisSeleccionado = R.integer.general_pais;

	/**
	 * Atributo que indica si el país ha sido o no cargado.
	 */
	private static boolean cargado = false;

	/**
	 * radares and nombreRadares are paired by position: each country's two arrays must have the
	 * same length and order. Codes not listed here make getRadares and getNombreRadares return
	 * null.
	 */
	public static final SparseArray<String[]> radares = new SparseArray<String[]>() {
		{
			put(18, new String[] { "espana", "LECO", "LEAM", "LEAS", "LEBL",
					"LEBZ", "GCLA", "LEMG", "LEMD", "LEPA", "LERI", "LEBG",
					"LEZL", "LEVC", "LEBB", "LEZG" });
			put(135, new String[] { "france" });
			put(19, new String[] { "deutsc", "de_ne", "de_nw", "de_e", "de_w",
					"de_se", "de_sw", "de_ce" });
			put(48, new String[] { "unking" });
			put(20, new String[] { "italia" });
			put(165, new String[] { "canada", "ca_atl", "ca_ont", "ca_pyr", "ca_pnr", "ca_que" });
		}
	};

	public static final SparseArray<String[]> nombreRadares = new SparseArray<String[]>() {
		{
			put(18, new String[] { "España", "A Coruña", "Almería", "Asturias",
					"Barcelona", "Cáceres", "Las Palmas", "Málaga", "Madrid",
					"Mallorca", "Murcia", "Palencia", "Sevilla", "Valencia",
					"Vizcaya", "Zaragoza" });
			put(135, new String[] { "France" });
			put(19, new String[] { "Deutschland", "de_ne", "de_nw", "de_e",
					"de_w", "de_se", "de_sw", "de_ce" });
			put(48, new String[] { "United Kingdom" });
			put(20, new String[] { "Italia" });
			put(165, new String[] { "Canada", "Atlantic", "Ontario", "Pacific", "Prairies", "Quebec" });
		}
	};

	/**
	 * Atributo que contiene el país por defecto seleccionado.
	 */
	public static int paisSeleccionadoDefecto = 0;

	/**
	 * Método para obtener el país que ha sido seleccionado por el usuario.
	 * 
	 * @return Entero con el país que ha sido seleccionado por el usuario.
	 */
	public static int getPaisSeleccionado() {
		return paisSeleccionado;
	}

	/**
	 * Método para seleccionar un país por su posición como código.
	 * 
	 * @param indice
	 *            Entero con la posición del país en el array.
	 */
	public static void setPaisSeleccionadoIndice(int indice) {
		// indice must be between 0 and codigoPais.length - 1, or an ArrayIndexOutOfBoundsException
		// is thrown.
		Pais.paisSeleccionado = codigoPais[indice];
	}
	
	/**
	 * Método para seleccionar el país por su código.
	 * 
	 * @param paisSeleccionado
	 *            Entero con el código del país.
	 */
	public static void setPaisSeleccionado(int paisSeleccionado) {
		// The code is not checked against codigoPais. For an unknown code, the SparseArray getters
		// return null and the SparseIntArray getters return 0.
		Pais.paisSeleccionado = paisSeleccionado;
	}

	/**
	 * Método para seleccionar el país por defecto.
	 * 
	 * @param id_pais
	 *            Entero con el id del país.
	 */
	public static void setPaisSeleccionadoDefecto(int id_pais) {
		paisSeleccionadoDefecto = id_pais;

	}

	/**
	 * Método para obtener el país seleccionado por defecto.
	 * 
	 * @return Entero con el código del país seleccionado por defecto.
	 */
	public static int getPaisSeleccionadoDefecto() {
		return paisSeleccionadoDefecto;
	}

	/**
	 * Método para obtener el índice del código del país.
	 * 
	 * @return Índice correspondiente al código del país seleccionado.
	 */
	public static int getIndicePais() {
		// Returns 0 when the code is not found, which is the same index as country 18.
		for (int i = 0; i < codigoPais.length; i++)
			if (codigoPais[i] == paisSeleccionado) return i;
		return 0;
	}

	/**
	 * Método para obtener la abreviatura del país.
	 * 
	 * @return Abreviatura de texto del país seleccionado.
	 */
	public static String getPais() {
		// Returns null for a code with no entry in mapa.
		return mapa.get(paisSeleccionado);
	}

	/**
	 * Método para obtener la url de alertas.
	 * 
	 * @return url de las alertas.
	 */
	public static String getUrlAlertas() {
		return url_alertas.get(paisSeleccionado);
	}

	/**
	 * Método para saber si existe el código del país.
	 * 
	 * @param paisConsultado
	 *            Entero con el código del país.
	 * @return Entero con la posición en el array del país o -1 si no existe.
	 */
	public static int existePais(int paisConsultado) {
		// Unlike getIndicePais, a missing code gives -1 here, not 0.
		for (int i = 0; i < codigoPais.length; i++)
			if (paisConsultado == codigoPais[i]) return i;
		return -1;
	}

	/**
	 * Método para obtener la url de la petición del país seleccionado.
	 * 
	 * @return url de la petición.
	 */
	public static String getPeticion() {
		return url_peticion_movil.get(paisSeleccionado);
	}

	/**
	 * Método para obtener la latitud para las alertas.
	 * 
	 * @return Latitud del país.
	 */
	public static int getLatitud() {
		// SparseIntArray returns 0 for missing keys, so 82 and 155, which have no coordinates,
		// give 0.
		return alertas_latitud.get(paisSeleccionado);
	}

	/**
	 * Método para obtener la Longitud para las alertas.
	 * 
	 * @return Longitud del país.
	 */
	public static int getLongitud() {
		return alertas_longitud.get(paisSeleccionado);
	}

	/**
	 * Método para cargar el código del país de la base de datos.
	 * 
	 * @param db
	 *            Base de datos en la que estaba guardado.
	 */
	public final static void cargar(SQLiteDatabase db) {
		// The load runs only once. Later calls do nothing until setCargado(false).
		if (!cargado){
			if(db != null){
				Cursor cursor = SQLiteInstrumentation.rawQuery(db,
						"SELECT valor FROM configuracion WHERE id=9",
						new String[] {});
				if (cursor.moveToFirst()) {
					int sel = cursor.getInt(0);
					// A stored value of 0 or less, or an empty result, keeps the current
					// selection.
					if (sel > 0) paisSeleccionado = sel;
				}
				cursor.close();
			}
			// This is set even when db is null, so the load is not retried and guardar is enabled
			// anyway.
			setCargado(true);
		}
	}

	/**
	 * Método para guardar el código del país seleccionado en la base de datos.
	 * 
	 * @param contexto
	 *            Contexto de la aplicación.
	 */
	public final static void guardar(Context contexto) {
		// Writing only after cargar has run means the stored row is never overwritten before it
		// has been read.
		if (cargado) {
			SQLiteDatabase db = DB.iniciar(contexto);
			if (db != null) {

				ContentValues valores = new ContentValues();
				valores.put("valor", paisSeleccionado);

				// This only updates an existing row: if the row with id 9 is missing, nothing is
				// written.
				SQLiteInstrumentation.update(db, "configuracion", valores, "id='9'",
						new String[] {});

				db.close();
			}
		}
	}
	public static void setCargado(boolean cargado) {
		Pais.cargado = cargado;
	}

	public static String[] getRadares() {
		return radares.get(paisSeleccionado);
	}

	public static String[] getNombreRadares() {
		return nombreRadares.get(paisSeleccionado);
	}

	public static int getAlertasDias() {
		return alertas_dias.get(paisSeleccionado);
	}

	/**
	 * This returns the shared array itself, so writes by a caller change the maps for every later
	 * call.
	 */
	public static boolean[] getMapasActivos() {
		return mapas_activos.get(paisSeleccionado);
	}

	/**
	 * Método que indica la unidad de velocidad del país seleccionado.
	 * 
	 * @return 0 = km/h, 1 = kt, 2 = mi
	 */
	public static int getUnidadVelocidad() {
		return unidad_velocidad.get(paisSeleccionado);
	}

	/**
	 * Returns null for codes with no cities listed, such as 82, 166 and 122.
	 */
	public static int[] getPrincipalesCiudades(int pais) {
		return principales_ciudades.get(pais);
	}

	/**
	 * pos is an index into codigoPais, not a country code.
	 */
	public static int[] getPrincipalesCiudadesPos(int pos) {
		return getPrincipalesCiudades(codigoPais[pos]);
	}
	
	/**
	 * zooms holds Integer values. For a missing key, get returns null and unboxing throws
	 * NullPointerException, which the catch turns into zoom 1.
	 */
	public static int getZoom(){
		try{
			return zooms.get(paisSeleccionado);
		}
		catch(Exception e) {
			return 1;
		}
	}
}
