/*
 * Hosts the app's tabbed screen (forecast, alerts and maps) and drives startup. onCreate loads
 * country, language, settings and units from the database and decides whether the welcome activity
 * is needed; if it is not, it either resolves a deep-linked location id through BuscadorIndexing
 * or makes sure the location list is loaded. onResume reads widget or notification extras and
 * calls iniciar, which makes a widget's location the default, builds the tabs once through
 * preparaEntorno, and starts the one-off alerts download and any pending push registration. Static
 * fields (yo, the tab indexes, the alert count and the init flags) are shared across instances, so
 * the widget updaters and rebuilt tabs see the same values. Subclasses supply the concrete
 * activity classes and the context through the abstract getters.
 */
package com.weltefen.controladores;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.newrelic.agent.android.NewRelic;
import com.weltefen.R;
import com.weltefen.alertas.Alertas;
import com.weltefen.alertas.AlertasCarga;
import com.weltefen.prediccion.BuscadorId;
import com.weltefen.prediccion.Localidad;
import com.weltefen.prediccion.LocalidadDelegate;
import com.weltefen.prediccion.Localidades;
import com.weltefen.prediccion.ResultadoBuscador;
import com.weltefen.utiles.Analytics;
import com.weltefen.utiles.Configuracion;
import com.weltefen.utiles.DB;
import com.weltefen.utiles.Idioma;
import com.weltefen.utiles.ImagenesCacheadas;
import com.weltefen.utiles.Pais;
import com.weltefen.utiles.PeticionURL;
import com.weltefen.utiles.Publicidad;
import com.weltefen.utiles.Unidades;
import com.weltefen.utiles.Util;
import com.weltefen.widget.ActualizarWidgetAbstract;
import com.weltefen.widget.ActualizarWidgetRelojAbstract;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ActivityTiempoAbstract extends BetterTabActivity implements
		TabHost.OnTabChangeListener, LocalidadDelegate, View.OnClickListener
{

	/**
	 * Tab indexes are assigned in iniciarPestanas in the order the tabs are added. ALERTAS_ID and
	 * MAPAS_ID stay 0 until then, and MAPAS_ID becomes 1 instead of 2 when the alerts tab cannot
	 * be created.
	 */
	public static int PREDICCION_ID = 0, ALERTAS_ID, MAPAS_ID;
	private final static String PREDICCION_NOMBRE = "prediccion",
			ALERTAS_NOMBRE = "alertas", MAPAS_NOMBRE = "mapas";
	private final static int boton_configurar = R.id.configuracion,
			alertas_cantidad = R.id.alertas_cantidad;
	/**
	 * Single timer used only to delay the rating prompt; onDestroy cancels it.
	 */
	private Timer t = new Timer();
	private final Handler handler = new Handler();
	/**
	 * seleccionada is the index of the current tab, saved and restored across recreation;
	 * widget_id is the widget that launched the activity, or 0 when there is none.
	 */
	private int seleccionada = 0, widget_id; // Actual
	private TabHost tabHost;
	/**
	 * cargaDesdeWeb holds back tab creation in iniciar until the deep-linked location search
	 * finishes. hayPubli records whether a banner was added, so tab changes only toggle an
	 * existing banner.
	 */
	private boolean cargaDesdeWeb = false, hayPubli = false;
	/**
	 * Static, so the rating check in opinar runs once per process rather than on every resume.
	 */
	private static boolean inicializado = false;
	private boolean lanzoBienvenida = false;
	private static int cantidad_alertas = 0;
	TimerTask opinar;
	/**
	 * Most recently created instance; the rating timer and the anonymous widget updaters reach the
	 * activity through it.
	 */
	private static ActivityTiempoAbstract yo = null;
	private ViewGroup frame;
	public static boolean alertasCargadas = false;

	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Used as the preferences key under which the app version code is stored next to the
	 * registration id.
	 */
	private final static String PROPERTY_APP_VERSION = String
			.valueOf(149);
	final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	String regid;
	GoogleCloudMessaging gcm;
	/**
	 * Set in onCreate when no valid stored registration id exists; iniciar consumes it once and
	 * starts registerInBackground.
	 */
	private boolean pendienteRegistro = false;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pestanas);
		
		//New relic
		NewRelic.withApplicationToken(recursos.getString(R.string.new_relic)).start(this.getApplication());

		// On recreation only the tab index is restored and all the loading below is skipped, so
		// lanzoBienvenida keeps its default of false.
		if (savedInstanceState != null)
		{
			seleccionada = savedInstanceState.getInt("seleccionada");
		} else
		{
			Pais.setPaisSeleccionadoDefecto(recursos
					.getInteger(R.integer.general_pais));
			Pais.setPaisSeleccionado(Pais.getPaisSeleccionadoDefecto());
			// Country must be loaded before language, settings and units, which are read from the
			// same open database; the database is closed once the first-run check is done.
			SQLiteDatabase db = DB.iniciar(this);
			
			Pais.setCargado(false);
			Pais.cargar(db);
			
			Idioma.cargar(db, this);
			
			Configuracion.cargar(this, db);
			Unidades.cargar(db);
			
			// True when the localidades table is empty or the database could not be opened, which
			// means a first run.
			lanzoBienvenida = compruebaLocalidades(db);			
			
			if(db != null) db.close();
			
			
			//Pregunta si la web ha pulsado algo
			if(lanzoBienvenida)
			{
				
				// A deep link cancels the welcome screen even on a first run, so the linked
				// location can be shown straight away.
				String datosDeepLingk = getIntent().getDataString();
				if(datosDeepLingk != null && !datosDeepLingk.isEmpty()) lanzoBienvenida = false;			
			}
			
			if(!lanzoBienvenida)
			{
				Publicidad.inicializar(this);
				
				
				//Pregunta si la web ha pulsado algo
				String datosDeepLingk = getIntent().getDataString();
				if(datosDeepLingk != null && !datosDeepLingk.isEmpty())
				{
					cargaDesdeWeb = true;
					
					//Se queda con lo que sigue a "id="
					datosDeepLingk = datosDeepLingk.substring(datosDeepLingk.indexOf("id=")+3);
					new BuscadorIndexing(datosDeepLingk);
				}else
				{
					ArrayList<Localidad> localidades = Localidades.get();
					// Without a deep link, locations are loaded in the foreground only when the
					// in-memory list is empty.
					if (localidades.isEmpty()) Localidades.cargaEnPrimerPlano(this);
				}
				
				
				Publicidad.getInstancia(this).actualizar(Pais.getPeticion());
	
				// Check device for Play Services APK.
	
				boolean compatiblePlay = checkPlayServices();
				
				Configuracion.setAptoParaNotificaciones(compatiblePlay);
				
				if (compatiblePlay)
				{
					gcm = GoogleCloudMessaging.getInstance(this);
					regid = getRegistrationId();
					Configuracion.setIdRegistro(regid);
					// An empty id means no stored registration, or one stored for a different app
					// version, so registration is deferred to iniciar.
					pendienteRegistro = regid.isEmpty();
				} else
				{
					// Without Play Services, alert notifications are turned off because no push id
					// can be obtained.
					Configuracion.setNotificacionesAlertas(false);
				}
			}
		}

		setYo(this);

		// In welcome mode the tab host is never set up; onResume and onStop skip their work based
		// on the same flag.
		if (lanzoBienvenida)
		{
			mostrarVentanaInicial();
		} else
		{
			tabHost = getTabHost();

			findViewById(boton_configurar).setOnClickListener(this);

			addLegacyOverflowButton(getWindow());
		}
	}


	/**
	 * Carga una localidad dado el resultado del buscador por id
	 * 
	 * @param resultado
	 */
	private void cargarLocalidadPorWeb(ResultadoBuscador resultado)
	{
		// If the database cannot be opened nothing happens and cargaDesdeWeb stays true, so
		// iniciar keeps skipping preparaEntorno.
		SQLiteDatabase db = DB.iniciar(this);

		if (db != null)
		{
			Localidad localidadWeb = new Localidad(db, resultado.getId(), resultado.getNombre(),resultado.getProvincia(), resultado.getUrl(), 0, false, false, resultado.getLongitud(), resultado.getLatitud());
			ArrayList<Localidad> localidades = Localidades.get();
			
			//Desselecciona las localidades
			for (Localidad localidad : localidades)
			{
				localidad.setSeleccionada(false);
			}
			
			localidadWeb.setSeleccionada(true);
			
			Localidades.anadir(localidadWeb, db);			
			Localidades.guardar(db);
			
			db.close();
			// The location is made the default only after the database is closed, using the
			// overload that takes the activity; then the tabs are built, because iniciar skipped
			// them while the search was running.
			Localidades.predeterminar(localidadWeb.getId(), this);
			cargaDesdeWeb = false;
			preparaEntorno();
			
		}
	}

	/**
	 * Comprueba si hay localidades en la BD; si no hay ninguna se considera
	 * que la aplicacion es nueva
	 * 
	 * @param db
	 * @return true si la aplicacion es nueva
	 */
	private boolean compruebaLocalidades(SQLiteDatabase db)
	{
		boolean nueva = true;

		if (db != null)
		{
			SQLiteStatement s = db
					.compileStatement("SELECT count(*) FROM localidades");
			long count = s.simpleQueryForLong();
			s.close();

			// Any stored location, even one, means the app has been set up before.
			if (count >= 1) nueva = false;
		}

		return nueva;
	}

	@Override
	protected final void onResume()
	{
		super.onResume();

		if (!lanzoBienvenida)
		{

			super.onResume();

			Intent intent = getIntent();
			Bundle reicieveParams = intent.getExtras();

			// With no extras, widget_id is reset so an earlier launch from a widget is not handled
			// again.
			if (reicieveParams == null)
			{
				widget_id = 0;
			} else
			{
				if (reicieveParams.getInt("widget_id", 0) != 0)
				{
					widget_id = reicieveParams.getInt("widget_id");
					// The widget id is removed from both the bundle copy and the intent, so a
					// later resume with the same intent does not refresh the widget or switch its
					// location again.
					reicieveParams.remove("widget_id");
					intent.removeExtra("widget_id");

					actualizarWidget(widget_id, true);
				} else if (reicieveParams.getBoolean("notificacion", false))
				{
					// A launch from a notification opens the tab at index 1.
					seleccionada = 1;
				}
			}

			iniciar();
			
			if (!inicializado) opinar();
		}
	}

	/**
	 * Opina
	 */
	private void opinar()
	{
		// The counter stored in Configuracion is raised by one per process start while it is
		// between 0 and 30. Above 30 the rating dialog is scheduled 10 seconds later. Its buttons
		// set the counter to -1 (rate), 0 (later, starting the count again) or -2 (ignore), and
		// negative values stop the counting.
		if (Configuracion.getOpinar() > 30)
		{
			opinar = new TimerTask()
			{
				@Override
				public void run()
				{

					// The task runs on the timer thread, so the dialog is built on the main thread
					// through the handler, and only while the activity is not finishing.
					if (!yo.isFinishing())
					{
						handler.post(new Runnable()
						{

							public void run()
							{
								// Dialogo
								AlertDialog.Builder dialogo1 = new AlertDialog.Builder(
										yo);
								dialogo1.setTitle(recursos
										.getString(R.string.opina_puntuanos));
								dialogo1.setMessage(recursos
										.getString(R.string.opina_mensaje));
								dialogo1.setCancelable(false);
								dialogo1.setPositiveButton(
										recursos.getString(R.string.opina_puntuar),
										new DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialogo1, int id)
											{
												opinar.cancel();
												cambiarOpinion(-1);
												Analytics.trackCustomVar(1, "opinar", "opinar");
												// Opens the store page whose URL comes from the
												// resources.
												startActivity(new Intent(
														Intent.ACTION_VIEW, Uri
																.parse(recursos
																		.getString(R.string.general_url_market))));
											}
										});
								dialogo1.setNeutralButton(
										recursos.getString(R.string.opina_luego),
										new DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialogo1, int id)
											{
												opinar.cancel();
												cambiarOpinion(0);
												Analytics.trackCustomVar(1, "opinar", "luego");
											}
										});
								dialogo1.setNegativeButton(
										recursos.getString(R.string.opina_ignorar),
										new DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialogo1, int id)
											{
												opinar.cancel();
												cambiarOpinion(-2);
												Analytics.trackCustomVar(1, "opinar", "ignorar");
											}
										});
								dialogo1.show();

							}
						});
					}
				}
			};
			t.schedule(opinar, 10000);
		}else if(Configuracion.getOpinar() >= 0)
		{
			cambiarOpinion(Configuracion.getOpinar() + 1);
		}
		
		inicializado = true;
	}

	/**
	 * Saves the new counter on a background thread after a 10-second wait. While
	 * Configuracion.cambiarOpinar returns false the method calls itself again, starting a new
	 * thread that waits another 10 seconds before retrying.
	 */
	private void cambiarOpinion(final int contador)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(10000);
				} catch (Exception e)
				{
				}
				if (!Configuracion.cambiarOpinar(contador, yo)) cambiarOpinion(contador);
			}
		}.start();
	}

	//Soporte para los reloj
	private void actualizarWidget(int widgetParaActualizar, boolean conFuerza)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		
		try
		{
			
			// Clock widgets are recognised by "reloj" in the lowercased provider component name
			// and refreshed with the clock updater; all others use the forecast updater.
			// getAppWidgetInfo returns null for an unknown id, which ends in the
			// NullPointerException caught below, so the refresh is skipped.
			if(manager.getAppWidgetInfo(widgetParaActualizar).provider.toString().toLowerCase().contains("reloj"))
			{
				new ActualizarWidgetRelojAbstract(this, manager, widgetParaActualizar)
				{
					@Override
					protected Class<?> getTiempoActivity()
					{
						// Resolved through the static instance, so it returns the subclass's
						// concrete activity class.
						return ActivityTiempoAbstract.getYo().getTiempoActivity();
					}

					
				}.actualizarHora(conFuerza, true);
			}else
			{
				new ActualizarWidgetAbstract(this, manager, widgetParaActualizar)
				{
					@Override
					protected Class<?> getTiempoActivity()
					{
						return ActivityTiempoAbstract.getYo().getTiempoActivity();
					}
				}.actualizar(conFuerza);
			}
		} catch (NullPointerException e)
		{

		}
	}

	/**
	 * Añade publicidad
	 *
	 * @param ruta
	 */
	public void aniadePublicidad(String ruta)
	{
		Publicidad publi = Publicidad.getInstancia(this);

		frame = (ViewGroup) findViewById(R.id.banner);
		
		
		if(frame != null)
		{
			// The banner is shown only when the menu ad is enabled, the current tab is not index 2
			// and the device is online; otherwise the container is hidden.
			hayPubli = publi.isMenuActivo() 
					&& seleccionada != 2 
					&& Util.isOnline(this);
			
			if(hayPubli)
			{
				frame.setVisibility(View.VISIBLE);
				
				try
				{
					AdView ad = new AdView(this);
					ad.setAdUnitId(publi.getIdMenu());
					ad.setAdSize(AdSize.SMART_BANNER);
					ad.loadAd(Util.creaRequest(ruta));
					ad.setBackgroundResource(R.drawable.ficha_menu);
					
					frame.addView(ad);				
					
				}catch (OutOfMemoryError | NullPointerException e)
				{
					frame.setVisibility(View.GONE);
				}
				
				
				// On the forecast tab in landscape with graphs enabled, the banner is hidden to
				// leave room for the graphs.
				if(Configuracion.isMostrarGraficas() && recursos.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && tabHost.getCurrentTab() == PREDICCION_ID) frame.setVisibility(View.GONE);
			}else
			{
				frame.setVisibility(View.GONE);
			}
		}
	
	}

	// Obligaotorios de actividades

	@Override
	protected final void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("seleccionada", seleccionada);

		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		seleccionada = savedInstanceState.getInt("seleccionada");
	}

	@Override
	protected final void onStop()
	{
		// Location data is written back on stop only when the normal screen was set up.
		if (!lanzoBienvenida) Localidades.actualizar(this);

		super.onStop();
	}

	@Override
	public final void onDestroy()
	{
		// Stops the timer thread and discards any pending task, such as the rating prompt.
		t.cancel();
		// Elimina de la cache trafica innecesaria
		ImagenesCacheadas imagenesCacheadas = Configuracion
				.getImagenesCacheadas();
		// The image cache is cleared only when its disk cache exists.
		if (imagenesCacheadas != null && imagenesCacheadas.getmDiskCache() != null) imagenesCacheadas.clearCache();


		super.onDestroy();
	}

	// Inicia aplicacion

	private final void iniciar()
	{
		if (!cargaDesdeWeb)
		{
			// When opened from a widget, the widget's location becomes the default and the cached
			// day and hour forecasts are cleared so the new location's data is loaded.
			if (widget_id > 0)
			{
				SQLiteDatabase db = DB.iniciar(this);
				int id = -1;

				if (db != null)
				{
					Cursor resultados = db.rawQuery(
							"SELECT localidad FROM widgets WHERE id = ?", new String[] {String.valueOf(widget_id)});
					// The location of the opened widget becomes the default. The clock widget
					// table is consulted only when the widget is not in the widgets table.
					if (resultados.moveToFirst()) id = Integer
							.parseInt(resultados.getString(resultados
									.getColumnIndex("localidad")));
					else
					{
						resultados.close();
						resultados = db.rawQuery(
								"SELECT localidad FROM widgetsReloj WHERE id = ?",
								new String[] {String.valueOf(widget_id)});
						if (resultados.moveToFirst()) id = Integer
								.parseInt(resultados.getString(resultados
										.getColumnIndex("localidad")));
					}
					resultados.close();

					// id stays -1 when the widget is in neither table; then the default location
					// is left as it was, but the widget is still refreshed.
					if (id > -1)
					{
						Localidad localidad = Localidades.getId(id);
						if (localidad != null)
						{
							Localidades.predeterminar(localidad.getId(), db);
							Configuracion.getDias().clear();
							Configuracion.getHoras().clear();
						}
					}

					db.close();

					actualizarWidget(widget_id, true);
				}
				// Reset so a later resume without widget extras does not repeat the switch.
				widget_id = 0;
			}

			preparaEntorno();
		}
		
		// Registration starts only after the screen is set up and runs at most once per flag,
		// because the flag is cleared right away.
		if(pendienteRegistro) 
		{
			registerInBackground();
			
			pendienteRegistro = false;
			
		}
	}

	/**
	 * Prepara la visualizacion
	 */
	private void preparaEntorno()
	{
		tabHost.getTabWidget().setStripEnabled(false);
		
		// Tabs are created only once per activity; later resumes only reapply the stored selection
		// through the existing host.
		if (tabHost.getTabWidget().getChildCount() <= 0)
		{
			iniciarPestanas();
			tabHost.setCurrentTab(seleccionada);
			tabHost.setOnTabChangedListener(this);
			
			// Static flag, so the alerts count is downloaded once per process even if the activity
			// is recreated.
			if(!alertasCargadas)
			{
				alertasCargadas = true;
				new CargarAlertas().execute(Pais.getPeticion() + "?tipo=8&p="
						+ Pais.getPaisSeleccionado());		
			}
		}
	}

	// Inicializadoras

	/**
	 * Inicializa esto no se podria hacer en una forma menos "Verbose"
	 */
	private void iniciarPestanas()
	{

		short numeroPestana = 0;
		final RelativeLayout bloque;
		final View view;
		final int posicionPestana;
		// setup must come before addTab so the tab host can find its widget and content views.
		tabHost.setup();

		Intent intent = new Intent().setClass(this, getPrediccionActivity());
		TabHost.TabSpec spec = tabHost
				.newTabSpec(PREDICCION_NOMBRE)
				.setIndicator("", recursos.getDrawable(R.drawable.boton_prediccion))
				.setContent(intent);

		tabHost.addTab(spec);

		PREDICCION_ID = numeroPestana;
		numeroPestana++;
		// Otra
		try
		{
			intent = new Intent().setClass(this, getAlertasActivity());
			spec = tabHost
					.newTabSpec(ALERTAS_NOMBRE)
					.setIndicator("",
							recursos.getDrawable(R.drawable.boton_alertas))
					.setContent(intent);

			tabHost.addTab(spec);

			ALERTAS_ID = numeroPestana;
			numeroPestana++;
			
			bloque = (RelativeLayout) tabHost.getTabWidget().getChildAt(ALERTAS_ID);
			view = android.view.View.inflate(this, R.layout.alertas_badge, null);
			// Left padding for the badge grows in steps of 20 with screen density, using integer
			// division: 240 dpi gives (240 / 120) * 20 = 40, while 160 dpi gives 1 * 20 = 20.
			posicionPestana = (recursos.getDisplayMetrics().densityDpi / 120) * 20 ;
			
			view.setPadding(posicionPestana, 0, 0,0);
			view.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			bloque.addView(view);
			// Reapplies the count stored before the tabs existed, since CargarAlertas may already
			// have set it.
			setCantidadAlertas(cantidad_alertas);
		} catch (NoClassDefFoundError e)
		{

		}
		// Otra
		intent = new Intent().setClass(this, getMapasActivity());
		spec = tabHost
				.newTabSpec(MAPAS_NOMBRE)
				.setIndicator("", recursos.getDrawable(R.drawable.boton_mapas))
				.setContent(intent);

		tabHost.addTab(spec);

		MAPAS_ID = numeroPestana;

		// Cambia al fondo
		for (int i = 0; i < numeroPestana + 1; i++)
		{
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.boton_pestana);
		}
	}

	// Dettectores

	// De pestanas
	@Override
	public final void onTabChanged(String tabId)
	{
		if (tabId.equalsIgnoreCase(PREDICCION_NOMBRE))
		{
			// On the forecast tab, the banner stays hidden in landscape with graphs, matching the
			// rule in aniadePublicidad.
			if (hayPubli)
			{
				if(recursos.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && Configuracion.isMostrarGraficas())
					visibilidadPublicidad(View.GONE);
				else visibilidadPublicidad(View.VISIBLE);
			}

			seleccionada = PREDICCION_ID;
		} else if (tabId.equalsIgnoreCase(ALERTAS_NOMBRE))
		{
			visibilidadPublicidad(View.VISIBLE);
			seleccionada = ALERTAS_ID;
		} else if (tabId.equalsIgnoreCase(MAPAS_NOMBRE))
		{
			visibilidadPublicidad(View.GONE);
			seleccionada = MAPAS_ID;
		}
	}

	/**
	 * Asigna visibilidad
	 *  
	 */
	private void visibilidadPublicidad(int visibilidad)
	{
		// Does nothing when no banner was added, so hidden containers stay hidden.
		if(frame != null && hayPubli) frame.setVisibility(visibilidad);
	}

	// BOTONES

	@Override
	public void onClick(View v)
	{
		if (v.getId() == boton_configurar)
		{
			mostrarSetup();
		}
	}

	// Alertas
	/**
	 * Cambia la cantidad de alertas
	 * 
	 * @param cantidad
	 */
	public final void setCantidadAlertas(int cantidad)
	{
		// Stored statically so a later rebuild of the tabs can show the same count on the badge.
		cantidad_alertas = cantidad;
		TextView texto = (TextView) findViewById(alertas_cantidad);

		if (texto != null)
		{
			// The badge is shown only for counts above zero; zero or negative hides it.
			if (cantidad > 0)
			{
				texto.setText(Integer.toString(cantidad));
				texto.setVisibility(View.VISIBLE);
			} else
			{
				texto.setText("0");
				texto.setVisibility(View.GONE);
			}
		}
	}

	// Inicia actividades

	public final void mostrarSetup()
	{
		startActivityForResult(
				new Intent(getPackageContext(), getOpcionesActivity()), 0);
	}

	private final void mostrarVentanaInicial()
	{
		startActivityForResult(
				new Intent(getPackageContext(), getInicialActivity()), 0);
	}

	@Override
	public void onActivityResult(int peticion, int respuesta, Intent datos)
	{

		// An activity that returns "cerrar" set to true closes this one and clears the restart
		// flag, so the restart below is skipped.
		if (datos != null && datos.hasExtra("cerrar")
				&& datos.getBooleanExtra("cerrar", true))
		{
			finish();
			Configuracion.setReiniciarTiempo(false);

		}

		// After settings change, every forecast and clock widget in the database is refreshed and
		// the activity is restarted so the new settings take effect.
		if (Configuracion.isReiniciarTiempo())
		{
			SQLiteDatabase db = DB.iniciar(this);

			if (db != null)
			{

				Cursor resultados = db.rawQuery("SELECT id FROM widgets",
						new String[] {});

				while (resultados.moveToNext())
				{
					actualizarWidget(resultados.getInt(0), true);
				}
				resultados.close();

				resultados = db.rawQuery("SELECT id FROM widgetsReloj",
						new String[] {});

				while (resultados.moveToNext())
				{
					actualizarWidget(resultados.getInt(0), true);
				}
				resultados.close();

				db.close();
			}
			restart();
		}
	}

	private final void restart()
	{
		finish();
		Intent intent = new Intent(getPackageContext(), getTiempoActivity());
		// The current tab index is passed in the "actividad" extra to the new instance.
		intent.putExtra("actividad", seleccionada);
		startActivity(intent);
	}

	// Generales

	public final static ActivityTiempoAbstract getYo()
	{
		return yo;
	}

	private static final void setYo(ActivityTiempoAbstract yo)
	{
		ActivityTiempoAbstract.yo = yo;
	}

	public final int getSeleccionada()
	{
		return seleccionada;
	}

	// Buscadores
	@Override
	public final void actualizada(Localidad localidad, boolean exito)
	{
		// Only a successful update is saved.
		if (exito) localidad.guardar(this);
	}

	// De interfaz
	public void ocultarPestanas(int ocultadas)
	{
		findViewById(R.id.fondo_sur).setVisibility(ocultadas);
	}

	// ActionBar soporte

	private static void addLegacyOverflowButton(Window window)
	{
		// Requiere que ya exista la vista de la ventana
		if (window.peekDecorView() == null) { throw new RuntimeException(
				"Must call addLegacyOverflowButton() after setContentView()"); }

		try
		{
			// The flag is looked up by reflection and added only if the platform defines it;
			// without it nothing changes.
			Field field = WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY");
			window.addFlags(field.getInt(null));
		} catch (NoSuchFieldException e)
		{
			// Si no existe el campo, no hace nada
		} catch (IllegalAccessException e)
		{
		}
	}

	
	// GCM
	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private boolean checkPlayServices()
	{
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		return resultCode == ConnectionResult.SUCCESS;
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId()
	{
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		// An empty id means the app has never registered on this install.
		if (registrationId.isEmpty())
		{

			return "";
		}
		// Check if app was updated; if so, the registration ID is discarded.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion)
		{

			return "";
		}
		
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences()
	{
		// Preferences are kept under this class's simple name, so all subclasses share the same
		// store.
		return getSharedPreferences(ActivityTiempoAbstract.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersion()
	{
		try
		{
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager().getPackageInfo(
							getApplicationContext().getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{

			// The app's own package should always resolve, so a failure here is rethrown as a
			// runtime error.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	
	private void registerInBackground()
	{

		new AsyncTask()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				String msg = "";
				try
				{
					if (gcm == null)
					{
						gcm = GoogleCloudMessaging
								.getInstance(ActivityTiempoAbstract.this);
					}
					// register blocks on network I/O, so it runs in doInBackground. On IOException
					// nothing is stored, so the next launch finds an empty id and tries to
					// register again.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					// Persist the regID - no need to register again.
					storeRegistrationId();

					sendRegistrationIdToBackend();
				} catch (IOException ex)
				{
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Set while the slow-connection dialog is showing, so compruebaErrorConexion does not open a
	 * second one.
	 */
	private boolean mostrandoAviso = false;

	/**
	 * Mostrar al usuario un mensaje de error
	 */
	public void mostrarErrorConexion()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Conexion muy lenta")
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				ActivityTiempoAbstract.this.mostrandoAviso = false;
			}
		});
		mostrandoAviso = true;
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void compruebaErrorConexion()
	{
		if(Configuracion.isAvisoConexionLenta() && !mostrandoAviso)
			mostrarErrorConexion();
	}

	/**
	 * Sends the registration ID, the fixed locations and the time zone
	 * offset to the server.
	 */
	final void sendRegistrationIdToBackend()
	{
		//Obtiene la hora actual de diferencia
		SimpleDateFormat formatoFecha = new SimpleDateFormat("Z", Locale.ENGLISH);
		// The "Z" pattern gives a signed offset such as "-0500". Dropping the sign and dividing by
		// 100 keeps whole hours: "0500" becomes 5 and is sent as tz=-5, and "+0530" becomes 5, so
		// minutes are lost.
		String zona = formatoFecha.format(Calendar.getInstance().getTime());
		int tiempoZonaHoraria = Integer.valueOf(zona.substring(1)) /100;
		ArrayList<Localidad> localidads = Localidades.getFijas();
		String idLocs = "";
		
		//Anade las localidades fijas
		for(Localidad localidad : localidads)
		{
			// Fixed location ids are joined with commas and the trailing comma is removed, so ids
			// 12 and 34 become "12,34", and no fixed locations give an empty list.
			idLocs += localidad.getId() + ",";
		}
		
		//Quitamos la coma al ultimo
		if(!idLocs.equals("")) idLocs = idLocs.substring(0, idLocs.length() - 1);

		// The sign is added by hand because tiempoZonaHoraria was parsed without it; plataforma is
		// always sent as 1.
		if(zona.charAt(0) == '-') PeticionURL.peticionXMLInterpretada(Pais.getPeticion() + "?tipo=12&plataforma=" + 1 + "&id=" + 
				regid + "&alertas=" + idLocs +"&tz=-" + tiempoZonaHoraria);
		else PeticionURL.peticionXMLInterpretada(Pais.getPeticion() + "?tipo=12&plataforma=" + 1 +"&id=" + 
				regid + "&alertas=" + idLocs +"&tz=" + tiempoZonaHoraria);

	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 */
	final void storeRegistrationId()
	{
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regid);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, which is fine because it is called from the background
		// registration task.
		editor.commit();
	}

	// Clases auxiliares

	/**
	 * Clase que carga las alertas
	 */
	private class CargarAlertas extends AlertasCarga
	{
		@Override
		protected void finalizacion(ArrayList<Alertas> datos)
		{
			// The slow-connection dialog is shown directly here, without checking mostrandoAviso.
			if(Configuracion.isAvisoConexionLenta()) mostrarErrorConexion();
			// The badge uses the count from the first returned element; an empty result leaves the
			// badge as it was.
			if(!datos.isEmpty()) setCantidadAlertas(datos.get(0).getCantidad());
		}
	}

	private class BuscadorIndexing extends BuscadorId
	{

		public BuscadorIndexing(String id)
		{
			// The search starts in the constructor call made in onCreate, using the current
			// country's request URL.
			super(Pais.getPeticion(), id, Pais.getPaisSeleccionado());
		}

		@Override
		public void procesoTerminado(ResultadoBuscador resultado)
		{
			// When the id does not resolve, the normal path runs instead: the location list is
			// loaded if it is empty, and the tabs are built.
			if(resultado != null) cargarLocalidadPorWeb(resultado);
			else
			{
				if (Localidades.get().isEmpty()) Localidades.cargaEnPrimerPlano(ActivityTiempoAbstract.this);
				cargaDesdeWeb = false;
				preparaEntorno();
			}
		}	
	}

	// Clases abstractas
	protected abstract Class<?> getServicio();

	protected abstract Class<?> getServicioReloj();

	protected abstract Class<?> getOpcionesActivity();

	protected abstract Class<?> getInicialActivity();

	protected abstract Class<?> getTiempoActivity();

	protected abstract Class<?> getPrediccionActivity();

	protected abstract Class<?> getAlertasActivity();

	protected abstract Class<?> getMapasActivity();

	protected abstract Context getPackageContext();
}
