package aplicacion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import ads.AdManager;

import analytics.AnalyticsTracker;

import config.AppSettings;
import config.PaisesControlador;
import config.RatingData;
import config.RatingRepository;
import config.ValoracionTipo;

import deepLink.ResultDeepLink;

import forecast.DayForecast;
import forecast.Forecast;
import forecast.ForecastManager;
import forecast.HourForecast;

import java.util.ArrayList;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import temas.AchievementRepository;
import temas.EnumLogro;
import temas.ThemeColorSet;
import temas.ThemeManager;

import utiles.AppUtils;
import utiles.BubblePageIndicator;
import utiles.DateTimeUtils;
import utiles.PermissionHelper;
import utiles.SeparatorItemDecoration;
import utiles.Share;

/**
 * Main screen. It uses one of two layouts: tiempo_activity (portrait, or any tablet) with the
 * toolbar and page carousel, or grafica (phone not in portrait) with only the day chart. carrusel
 * stays null in the grafica layout, and later methods test it to tell the two apart.
 */
public class TiempoActivity extends AppCompatActivity
		implements ActivityCompat.OnRequestPermissionsResultCallback {


	//DATOS
	private LocationManager localidades;
	AppSettings preferencias;

	//INDICA SI SE TRATA DE UNA TABLET
	private boolean esTablet;
	/**
	 * Both flags are set once in onCreate from the orientation at creation time. At most one of
	 * them is true.
	 */
	private boolean esGraficaHorizontal = false;
	private boolean esPaisajeTelefono = false;

	//EXTRAS
	// Indica si debe abrir las alertas
	private boolean mostrarAlertas;
	// Shortcut indicando si debe lanzar el mapa de radar
	private boolean atajoRadar;
	// Shortcut indicando si debe lanzar las noticias (-1 si no es un shortcut o una URL noticia)
	private int atajoNoticias = -1;
	// Extra "aviso_wc"
	private boolean avisoWc;
	// Enlace profundo recibido
	private ResultDeepLink enlaceProfundo;

	//VISTAS
	DrawerLayout cajon;
	private MenuNavegador panelOpciones;

	//SWIPE VIEW
	private ViewPager carrusel;
	TiempoPagerAdapter adaptadorPaginas;

	//TEMPERATURE MAX AND MIN FOR ALL LOCATION FORECAST DAYS
	private Double tempMaxima;
	private Double tempMinima;
	/**
	 * Starts at 0, so it only rises for positive precipitation. mostrarGraficaActual never resets
	 * it, so it keeps the largest value seen across calls.
	 */
	private Double lluviaMaxima = 0.;

	AnalyticsTracker rastreador;

	//VALORACION
	RatingRepository gestorValoraciones;
	AlertDialog dialogoValoracion;

	private AdManager gestorPantalla;

	// Aplicamos el idioma de la app al contexto base
	@Override
	protected void attachBaseContext(Context newBase) {
		// The app locale must wrap the base context before any resource is resolved, so every
		// string and date format follows it.
		super.attachBaseContext(DateTimeUtils.applyLocale(newBase));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// La tecla de menú abre o cierra el cajón
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
			if (cajon != null) {
				if (!cajon.isDrawerOpen(GravityCompat.START)) {
					cajon.openDrawer(GravityCompat.START);
				} else {
					cajon.closeDrawer(GravityCompat.START);
				}
			}
		}
		// The menu key toggles the drawer, but the event still reaches the default handling. cajon
		// can be null if the layout has no drawerLayout.
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localidades = LocationManager.getInstance(this);

		rastreador = AnalyticsTracker.getInstance(this);

		//INDICAMOS SI ES UNA TABLET
		int orientacion = getResources().getConfiguration().orientation;
		esTablet = utiles.AppUtils.isTabletScreen(this);

		preferencias = AppSettings.getInstance(this);

		gestorValoraciones = RatingRepository.getInstance(this);

		//COGEMOS LOS EXTRAS
		leerExtras();

		// Tablet en horizontal
		esGraficaHorizontal = esTablet && orientacion == Configuration.ORIENTATION_LANDSCAPE;

		esPaisajeTelefono = !esTablet && orientacion == Configuration.ORIENTATION_LANDSCAPE;

		gestorPantalla = AdManager.getInstance(this);

		//Declaramos los widgets del layout
		if (orientacion != Configuration.ORIENTATION_PORTRAIT && !esTablet) {
			// Phone landscape: only the chart layout is loaded, so configurarToolbar never runs
			// and carrusel stays null.
			setContentView(R.layout.grafica);
			mostrarGraficaActual();
		}
		else {
			//CARGAMOS EL LAYOUT USADO PARA LA ACTIVIDAD
			setContentView(R.layout.tiempo_activity);

			// Esta línea elimina el fondo para que se pueda ver el color del elemento root
			getWindow().setBackgroundDrawable(null);

			//CONFIGURAMOS TOOLBAR
			configurarToolbar();
		}

		//SINCRONIZAMOS FRAGMENT DEL MENÚ DE OPCIONES
		panelOpciones = (MenuNavegador) getSupportFragmentManager().findFragmentById(R.id.pane_opciones);

		//CARGAMOS EL DRAWER LAYOUT MENU
		cajon = (DrawerLayout) findViewById(R.id.drawerLayout);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !esTablet) {
			getWindow().setStatusBarColor(Color.parseColor("#18000000"));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tiempo_menu, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.buscador) {
			Intent i = new Intent(this, BuscadorActivity.class);
			startActivityForResult(i, 12);
		} else {
			cajon.openDrawer(GravityCompat.START);
		}


		return true;
	}

	public void abrirHorasPosicion(int index) {
		abrirHoras(index, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes are matched to the startActivityForResult calls in this class. Codes 13 to
		// 28 return from screens that had an interstitial loaded before launch, so one is shown on
		// return. FAQ (21) loads none and is not listed.
		switch (requestCode) {
			// Buscador
			case 12:
				//Si hemos seleccionado una  localidad mostramos el tiempo de dicha localidad
				if (data != null && data.hasExtra("meteo_id")) {

					Bundle bundle = data.getExtras();

					if(bundle != null){

						MeteoID mId = (MeteoID) bundle.getSerializable("meteo_id");

						if(localidades.getLocation(mId) != null){
							preferencias.setUltimoIdVisto(mId);

							if (carrusel != null) {
								configurarCarrusel();

								// Si acabamos de añadir la segunda localidad mostramos el segundo tutorial
								if(localidades.size() == 2 && !preferencias.isLanzaTutorial2()){

									mostrarTutorial(R.layout.tutorial2);
									preferencias.setLanzaTutorial2(true);
								}
							} else {
								mostrarGraficaActual();
							}

							panelOpciones.refreshMenu();
						}
					}
				}

				break;
			// Request code owned by the options panel fragment, passed on unchanged.
			case 5454:
				panelOpciones.onActivityResult(requestCode, resultCode, data);
				break;
			case 15:
			case 16:
			case 17:
			case 18:
			case 24:
			case 26:
			case 28:
				gestorPantalla.showInterstitial(this);
				break;
			// Map and radar screens (13, 14) also clear the external cache on return.
			case 13:
			case 14:
				gestorPantalla.showInterstitial(this);
				AppUtils.clearExternalCache(this);
				break;
		}

		// Si hay que reiniciar la actividad la recreamos
		if(preferencias.isSessionReady()){
			// The flag is cleared before recreate() so the new instance does not recreate again.
			// The pager adapter is detached first so its pages are not kept across the recreation.
			preferencias.setSessionReady(false);
			// Quitamos el adaptador antes de recrear la actividad
			if(carrusel != null) {
				carrusel.setAdapter(null);
			}
			this.recreate();
		}


	}

	public void guardarLocalidad(MeteoID mId , boolean estado) {
		SavedLocation loc = localidades.getLocation(mId);

		localidades.setPinned(this,loc,estado);

		panelOpciones.refreshLocationItem(mId);
	}

	@Override
	protected void onResume() {
		super.onResume();

		rastreador.startSession(this);

		preferencias.markLastTimeOpen();

		if (esPaisajeTelefono)
			rastreador.trackScreen(this, "grafica_dias");
		else
			rastreador.trackScreen(this, "localidad");

		// The banner only loads with the portrait or tablet layout, the same condition used for
		// the forecast cards below.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || esTablet) {
			gestorPantalla.loadBanner(this);
		}

		//ACTUALIZAMOS LA INFO DEL MENU
		panelOpciones.refreshMenu();

		//ACTUALIZAMOS LA CARTA TIEMPO
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || esTablet) {
			//ACTUALIZAR PREVISIONES DE SWIPE VIEW
			if (carrusel != null) {
				configurarCarrusel();
			}

			// Only one entry action runs per resume, in this priority order: alerts, aviso_wc,
			// radar shortcut, news shortcut, deep link. Each flag is cleared when used, so
			// returning to this screen does not open the target again.
			if (mostrarAlertas) {

				mostrarAlertas = false;

				gestorPantalla.loadInterstitial(this);

				Intent intent = new Intent(this, AlertasActivity.class);
				intent.putExtra("not_alertas", true);
				startActivityForResult(intent, 16);

			} else if (avisoWc) {
				// Obtenemos las previsiones si fuese necesario
				ForecastManager pm2 = ForecastManager.getInstance(this);

				// Existen datos de alguna localidad no actualizados
				if (localidades.anyNeedsUpdate()) {
					// Update de todas las localidades
					for (SavedLocation loc : LocationManager.getInstance(this).getLocations()) {
						// Actualizamos la predicción
						pm2.fetchForecast(this, loc,new TiempoLocationListener(this, loc));
					}
				} else {
					abrirHorasPosicion(0);
				}

				avisoWc = false;
			} else if (atajoRadar) {
				atajoRadar = false;
				gestorPantalla.loadInterstitial(this);
				Intent intent = new Intent(this, RadarActivity.class);
				startActivityForResult(intent, 14);
			}
			// Enlace profundo  a noticias
			else if(atajoNoticias != -1){

				gestorPantalla.loadInterstitial(this);
				Intent intentn = new Intent(this, NoticiasActivity.class);

				// 0 opens the news list with no id, a positive value opens that item, and -1 means
				// no news shortcut.
				if (atajoNoticias > 0) {
					intentn.putExtra("id_noticia", atajoNoticias);
				}
				atajoNoticias = -1;

				startActivityForResult(intentn, 26);
			}
			else if(enlaceProfundo != null){

				switch (enlaceProfundo.getType()) {
					case NOTICIAS:
						gestorPantalla.loadInterstitial(this);
						if (PaisesControlador.getInstance(this).getSelectedCountry().hasNews()) {
							Intent intentn = new Intent(this, NoticiasActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("result_dl", enlaceProfundo);
							intentn.putExtras(bundle);

							startActivityForResult(intentn, 26);
						}
						else {
							Intent intent = new Intent(this, WebActivity.class);
							intent.putExtra("url", enlaceProfundo.getUrl());
							startActivityForResult(intent, 28);
						}
						break;
					case ALERTAS:
						gestorPantalla.loadInterstitial(this);
						if (PaisesControlador.getInstance(this).getSelectedCountry().hasAlerts()) {
							Intent intent = new Intent(this, AlertasActivity.class);
							startActivityForResult(intent, 16);
						}
						else {
							Intent intent = new Intent(this, WebActivity.class);
							intent.putExtra("url", enlaceProfundo.getUrl());
							startActivityForResult(intent, 28);
						}
						break;
					case MAPAS:
						gestorPantalla.loadInterstitial(this);
						Intent intent = new Intent(this, MapaImagenActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("result_dl", enlaceProfundo);
						intent.putExtras(bundle);
						startActivityForResult(intent, 13);
						break;
					case RADAR:
						gestorPantalla.loadInterstitial(this);
						Intent intenResult = new Intent(this, RadarActivity.class);
						startActivityForResult(intenResult, 14);
						break;
					case SATELITES:
						gestorPantalla.loadInterstitial(this);
						Intent intentSat = new Intent(this, SateliteImagenActivity.class);
						startActivityForResult(intentSat, 15);
						break;
					case FAQ:
						Intent intentFaq = new Intent(this, FAQActivity.class);
						startActivityForResult(intentFaq, 21);
						break;
					case OTROS:
						Intent intentOthers = new Intent(this, WebActivity.class);
						intentOthers.putExtra("url", enlaceProfundo.getUrl());
						startActivityForResult(intentOthers, 28);
						break;
					default:
						actualizarLocalidades();
						break;

				}

				enlaceProfundo = null;

			} else {
				actualizarLocalidades();
			}
		}

		// Significa que hemos seleccionado en anteriores ocasiones la opción de más tarde
		if (preferencias.getContadorValoracionRestante() > 0) {
			// Rating countdown: each resume lowers the counter by one. Only when it is already 0
			// and the stored rating is MAS_TARDE can the prompt appear.
			preferencias.setContadorValoracionRestante(preferencias.getContadorValoracionRestante() - 1);
		} else if (preferencias.getContadorValoracionRestante() == 0 && gestorValoraciones.getRating().getTipo() == ValoracionTipo.MAS_TARDE) {
			// Para mostrar la valoración la hora actual debe ser mayor que la hora del más tarde + 24horas
			if (System.currentTimeMillis() - gestorValoraciones.getRating().getFecha() > 86400000L) {
				// Shown only if more than 86 400 000 ms (24 h) have passed since the "later" rating
				// was stored. Otherwise the countdown restarts from the default.
				mostrarValoracion();
			} else {
				// Para evitar que salga en el siguiente acceso ponemos otra vez la cuenta por defecto
				preferencias.setContadorValoracionRestante(preferencias.getDefaultRatingCounter());
			}
		}

		// Read before incrementing, so the very first resume sees 0 and shows the intro tutorial.
		// The fourth resume (value 3) shows the chart hint, but only when the chart is not already
		// the landscape view.
		int visitas = preferencias.getNumVisitas();
		if (visitas == 0) {
			mostrarTutorial(R.layout.tutorial);
		}
		//SI LA OPCIÓN DE GRÁFICA ESTÁ DISPONIBLE LA INDICAMOS
		else if (visitas == 3 && !esGraficaHorizontal && !esPaisajeTelefono) {
			mostrarTutorial(R.layout.descubre);
		}

		visitas++;
		preferencias.setNumVisitas(visitas);

		//Este logro cuenta los días desde la primera apertura

		AchievementRepository gestorLogros = AchievementRepository.getInstance(this);

		// An unlock time of 0 means the achievement is still locked. The first resume only records
		// the start time; later resumes report whole days elapsed.
		if (gestorLogros.getAchievement(EnumLogro.TRUSTUS).getUnlockedTime() == 0) {
			long startLogro = preferencias.getLogro04Start();

			// La primera vez que se abre ponemos el momento de apertura
			if (startLogro == 0)
				preferencias.setLogro04Start(System.currentTimeMillis());
			// Sino subimos días desde esa apertura
			else {
				// Whole days, truncated and capped at 7. For example, 3.5 days elapsed reports 3,
				// and 20 days reports 7.
				int days = (int) ((System.currentTimeMillis() - startLogro) / 86400000L);

				// Evitamos que se supere el máximo
				if (days > 7)
					days = 7;

				gestorLogros.updateProgress(this, EnumLogro.TRUSTUS, days);

			}

		}

	}

	/**
	 * Fetches every saved location only when at least one needs an update. If none does, nothing
	 * is requested.
	 */
	private void actualizarLocalidades() {

		ForecastManager pm = ForecastManager.getInstance(this);


		// Existen datos de alguna localidad no actualizados
		if (localidades.anyNeedsUpdate()) {
			// Update de todas las localidades
			for (SavedLocation loc : LocationManager.getInstance(this).getLocations()) {
				pm.fetchForecast(this, loc,new TiempoLocationNullListener(this, loc));
			}

		}

	}

	/**
	 * Carga los datos que se pasan como extras en el intent que lanzó esta activity
	 */
	public void leerExtras() {

		// Reads one-shot launch flags. Absent keys default to false, -1 or null.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// Acceso desde una notificación de alertas
			mostrarAlertas = bundle.getBoolean("not_alertas", false);

			avisoWc = bundle.getBoolean("aviso_wc", false);

			// El usuario debe ser redirigido al radar (atajo)
			atajoRadar = bundle.getBoolean("shortcut_radar", false);

			// El usuario debe ser redirigido a las noticias (atajo)
			atajoNoticias = bundle.getInt("shortcut_noticias", -1);

			// Enlace profundo
			enlaceProfundo = (ResultDeepLink) bundle.getSerializable("result_dl");

			// The keys are removed from the activity's intent so that a recreate or later
			// getIntent() does not replay the same action.
			intent.removeExtra("not_alertas");
			intent.removeExtra("shortcut_radar");
			intent.removeExtra("shortcut_noticias");
			intent.removeExtra("aviso_wc");
			intent.removeExtra("result_dl");

			bundle.clear();

		}

	}

	@Override
	public void onBackPressed() {

		// The first back press hides a visible chart. Only after that does back close the drawer,
		// dismiss the share overlay or leave the screen.
		View graph = findViewById(R.id.grafica);

		// Si estamos en la gráfica salimos de esta siempre
		if (graph != null && graph.getVisibility() == View.VISIBLE)
			graph.setVisibility(View.GONE);
		else {
			cerrarCajonOCompartir();
		}

	}

	/**
	 * Builds the day chart for the last viewed location, falling back to the first saved one. The
	 * chart is only set up when that location has forecast data with a day list.
	 */
	public void mostrarGraficaActual() {

		//CARGAMOS LA TOOLBAR
		Toolbar toolbar = (Toolbar) findViewById(R.id.cabecera_grafica);

		// Stays -2000 unless it is night now and a current hour exists. The theme colour set is
		// then chosen from this value.
		int temperaturaSensacion = -2000;

		// Obtenemos la ultima localidad vista para mostrar la temperatura
		SavedLocation loc = localidades.getLocation(preferencias.getUltimoIdVisto());

		// Si no se trata de la ultima o no pudiera seleccionarse se elige de la primera
		if (loc == null)
			loc = localidades.getLocationAt(0);


		Forecast medicion = loc.getForecastData();
		ArrayList<DayForecast> medicionesPasadas;

		if (medicion != null) {

			medicionesPasadas = medicion.getDays();
			if (medicionesPasadas != null) {

				//GET MAX AND MIN TEMPERATURES OF ALL DAYS TO ESTABLISH PERCENTAGES IN TERMS OF MAX HEIGHT
				tempMaxima = -Double.MAX_VALUE;
				// Start at the opposite extremes so the first day sets both values. These extremes
				// scale every point in posicionarGrafica.
				tempMinima = Double.MAX_VALUE;

				for (DayForecast punto : medicionesPasadas) {
					if (punto.getMaxTemp() > tempMaxima) {
						tempMaxima = punto.getMaxTemp();
					}

					if (punto.getMinTemp() < tempMinima) {
						tempMinima = punto.getMinTemp();
					}

					if (punto.getPrecipitation() > lluviaMaxima) {
						lluviaMaxima = punto.getPrecipitation();
					}

				}

				DayForecast hoy = medicion.getToday();

				// The current-hour temperature is used only by day.
				if (hoy != null && !hoy.isNightNow()) {
					HourForecast hora = medicion.getCurrentHour();
					if (hora != null)
						temperaturaSensacion = (int) Math.round(hora.getTemperature());
				}

				//INDICAMOS LOS COLORES SEGÚN LA TEMPERATURA
				ThemeColorSet colorSet = ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(temperaturaSensacion);

				toolbar.setTitleTextColor(colorSet.getColor());

				toolbar.setBackgroundColor(colorSet.getTextColor());

				toolbar.setTitle(loc.getName());

				// Assumes the toolbar's first child is its title TextView; the size is only
				// changed if it is.
				if (toolbar.getChildCount() > 0 && toolbar.getChildAt(0) instanceof TextView) {
					TextView tv = (TextView) toolbar.getChildAt(0);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}


				//EN KIT KAT O SUPERIOR AÑADIMOS EL ALTO DE LA BARRA DE ESTADO (salvo en tablet)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !esTablet) {

					//CALCULAMOS EL PADDING
					int padding = AppUtils.getStatusBarHeight(getResources());

					toolbar.setPadding(0, padding, 0, 0);

					// Debemos sumar los píxeles del padding y el tamaño del Toolbar
					int alto = (int) AppUtils.dpToPx(40, this);

					// Toolbar height is 40 dp plus the status bar height. For example, 80 px at
					// density 2 plus a 48 px bar gives 128 px.
					alto += padding;

					toolbar.getLayoutParams().height = alto;
				}


				//SI ESTAMOS EN UNA TABLET MOSTRAMOS DIRECTAMENTE LA GRÁFICA
				if (esTablet) {

					// On tablets the chart container starts visible instead of waiting for a tap.
					ConstraintLayout root = (ConstraintLayout) findViewById(R.id.grafica);

					root.setVisibility(View.VISIBLE);

					ViewCompat.setElevation(root, 0.f);

					toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.atras, null));

					toolbar.setNavigationOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});

				}


				RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_grafica);
				recyclerView.setHasFixedSize(true);

				// Use a linear layout manager
				LinearLayoutManager linearLayoutManagerP = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
				recyclerView.setLayoutManager(linearLayoutManagerP);

				// Separador de las gráficas
				if (recyclerView.getItemDecorationCount() == 0) {
					recyclerView.addItemDecoration(new SeparatorItemDecoration(this));
				}

				// En la creación colocamos las gráficas posicionadas de forma adecuada
				final ArrayList<DayForecast> medicionesPasadasTmp = medicionesPasadas;

				// Positions are computed after layout, when the recycler's measured height and
				// width are known. The listener removes itself after the first pass.
				recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
						new LayoutRestoreListener(this, recyclerView, medicionesPasadasTmp));
			}
		}
	}

	/**
	 * Only valid with the tiempo_activity layout. On tablets in landscape the hamburger icon is
	 * removed.
	 */
	private void configurarToolbar() {
		//CARGAMOS LA TOOLBAR
		Toolbar toolbar = (Toolbar) findViewById(R.id.marco_superior);

		if (!esGraficaHorizontal) {
			toolbar.setNavigationIcon(R.drawable.hamburguesa);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cajon.openDrawer(GravityCompat.START);
				}
			});
		} else {

			toolbar.setNavigationIcon(null);
		}


		//ESCONDEMOS EL TÍTULO MOSTRADO ARRIBA
		toolbar.setTitle("");


		//EN KIT KAT O SUPERIOR AÑADIMOS EL ALTO DE LA BARRA DE ESTADO (salvo en tablet)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !esTablet) {

			//CALCULAMOS EL PADDING
			int padding = AppUtils.getStatusBarHeight(getResources());
			toolbar.setPadding(0, padding, 0, 0);

			// Height equals status bar padding plus the alto_toolbar dimension, so the visible bar
			// keeps its size below the status bar.
			int newSize = (int) (padding + getResources().getDimension(R.dimen.alto_toolbar));
			//Establecemos el alto del Layout
			ViewGroup.LayoutParams params2 = toolbar.getLayoutParams();
			params2.height = newSize;

			toolbar.setLayoutParams(params2);
		}

		setSupportActionBar(toolbar);

		//EN TABLETS REDEFINIMOS EL STATUS BAR
		if (esTablet) {

			setTheme(R.style.estiloStatusBar);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				int color1 = Color.parseColor("#10222222");
				int color2 = Color.parseColor("#4c4c4e");

				int current = AppUtils.blendColors(color1, color2, .5f);


				//ACTUALIZAMOS EL COLOR DE LA BARRA DE ESTADO
				getWindow().setStatusBarColor(current);
			}
		}

		// Only this layout contains the pager. Its being non-null is what the rest of the class
		// treats as the card (portrait or tablet) version.
		carrusel = (ViewPager) findViewById(R.id.carrusel);

	}

	/**
	 * Full-screen dialog that closes on a tap anywhere on its content.
	 */
	private void mostrarTutorial(int idLayout) {

		//CREAMOS UN DIALOGO A PANTALLA COMPLETA
		final Dialog mSplashDialog = new Dialog(this, R.style.fullScreenDialog);

		//QUITAMOS EL TÍTULO
		mSplashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Creamos la vista del layout
		View view = getLayoutInflater().inflate(idLayout, null);

		// Asignamos la vista al Dialog
		mSplashDialog.setContentView(view);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSplashDialog != null && mSplashDialog.isShowing()) {
					mSplashDialog.dismiss();
				}
			}
		});

		// Mostramos la vista
		mSplashDialog.show();

	}

	//METODO LLAMADO DESDE PANEL DE OPCIONES
	public void mostrarLocalidad(final MeteoID mId) {

		// With the pager, the matching page is selected. Otherwise the chart is rebuilt for the
		// last viewed location.
		if (carrusel != null) {  //version vertical
			seleccionarLocalidad(mId);
		} else { //version horizontal
			//LLAMAMOS AL MÉTODO PARA LA VISTA DE GRÁFICAS DE LA ÚLTIMA LOCALIDAD
			mostrarGraficaActual();
		}

		if (cajon != null) {
			cajon.closeDrawer(GravityCompat.START);
		}

	}

	public void seleccionarLocalidad(final MeteoID mId) {


		// The page is changed without animation, and only when it differs from the current one.
		int index = adaptadorPaginas.indexOfMeteoId(mId);
		if (carrusel.getCurrentItem() != index) {
			carrusel.setCurrentItem(index, false);
		}
	}

	/**
	 * Converts temperatures and rain into vertical pixel offsets for each day; y grows downward.
	 * Worked example: height 1000 px, density 2, max 30°, min 10°, max rain 10.
	 * separacionRespectoCentro = 500 - 60 = 440. margenLateral = (1000 - 850) / 2 = 75.
	 * porcentajeMotal = 7.5.
	 */
	void posicionarGrafica(RecyclerView recyclerView, ArrayList<DayForecast> medicionesPasadas) {
		//CALCULAMOS EL % DE RELLENO RESPECTO AL ALTURA MÁXIMA DE LA VISTA EN RELACIÓN A LA MÁXIMA Y LA MÍNIMA DE LA LOCALIDAD
		//Obtenemos las métricas
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Ponemos las gráficas un poco más arriba del centro
		int separacionRespectoCentro = (int) (recyclerView.getMeasuredHeight() / 2 - AppUtils.dpToPx(30, this));

		// Cogemos la medida de una sola gráfica contando espacio superior e inferior
		double altoGrafica = recyclerView.getMeasuredHeight();

		// Margen vertical: la mitad del 15% del alto
		double margenLateral = recyclerView.getMeasuredHeight() * .85;
		margenLateral = (altoGrafica - margenLateral) / 2;

		// Constantes para hacer el cálculo de posiciones
		double porcentajeMotal = margenLateral / lluviaMaxima;
		// Temperature span plus one degree: 30 + 1 - 10 = 21.
		double pcentajeMax = tempMaxima + 1 - tempMinima;

		// Píxeles por cada grado, con margen de 1 grado
		double pixelesPorCadaGrado = separacionRespectoCentro / pcentajeMax;
		// About 440 / 21 = 20.95 px per degree, so 30° maps to 628.6 px. Adding the 20 dp extra
		// (40 px) gives desplazamientoMax = 668.6.
		double picelesMax = pixelesPorCadaGrado * tempMaxima;

		double extra = AppUtils.dpToPx(20, this);
		double desplazamientoMax = picelesMax + extra;

		int offset = 0;
		int anchoUtil = 0; // Ancho de cada elemento (solo en tablet)

		// With an empty list, offset and width stay 0.
		if (!medicionesPasadas.isEmpty()) {
			// Tablet: the width is split evenly, e.g. 1400 px / 7 days = 200 px per item, with its
			// centre at 100.
			int anchoTotal = recyclerView.getWidth() / medicionesPasadas.size();

			anchoUtil = anchoTotal;
			offset = anchoTotal / 2;
		}

		// Fuera de tablet el desplazamiento es fijo y no se fija el ancho de los elementos
		if (!esTablet) {
			// On phones the centre offset is a fixed 32 dp (64 px at density 2). A width of 0
			// tells the adapter to keep the layout's own width.
			offset = ((int) (32 * metrics.density));
			anchoUtil = 0;
		}


		ArrayList<Integer> puntosMaximos = new ArrayList<>();
		ArrayList<Integer> puntosMinimos = new ArrayList<>();
		ArrayList<Double> paddingLluvia = new ArrayList<>();

		// Por cada punto
		for(DayForecast medicion: medicionesPasadas) {
			// Negated distance from the top reference. In the example, 30° gives (628.6 - 668.6) *
			// -1 = 40 and 10° gives about 459, so warmer days sit higher.
			puntosMaximos.add((int) ((medicion.getMaxTemp() * pixelesPorCadaGrado - desplazamientoMax) * -1));
			puntosMinimos.add((int) ((medicion.getMinTemp() * pixelesPorCadaGrado - desplazamientoMax) * -1));

			// Ponemos el top margin para pintar la lluvia
			double paddingT = margenLateral - (medicion.getPrecipitation() * porcentajeMotal);

			// Top margin for the rain bar: 0 rain gives 75, 4 gives 45, and the maximum 10 gives
			// 0.
			paddingLluvia.add(paddingT);
		}

		TiempoGraphAdapter adapter = new TiempoGraphAdapter(puntosMaximos, puntosMinimos, paddingLluvia,offset, this, medicionesPasadas, anchoUtil);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Location lookup starts only if every requested permission was granted. Otherwise live
		// location is reset in the panel.
		if (requestCode == 1234) {
			if (PermissionHelper.isAllGranted(grantResults)) {
				panelOpciones.startLocationLookup();
			}
			else {
				panelOpciones.resetLiveLocation();
			}

		}

	}

	private void mostrarValoracion() {

		// In phone landscape the prompt is not shown. The counter is set to 1, so the next resume
		// only lowers it to 0 and the one after may show it, if the rating is still MAS_TARDE.
		if (!esPaisajeTelefono) {
			//CREAMOS UN DIALOGO CON LA ACTIVITY DADA
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Creamos la vista del layout
			View view = View.inflate(this, R.layout.valoracion_layout, null);

			builder.setView(view);

			view.findViewById(R.id.boton_valorar).setOnClickListener(new LikeClickListener(this));

			view.findViewById(R.id.boton_feedback).setOnClickListener(new DislikeClickListener(this));

			// The "don't ask" option appears only from the second display, because the counter is
			// read before it is incremented.
			View noPreguntar = view.findViewById(R.id.no_preguntes);
			// Esta opción solo se muestra a partir de la segunda vez
			if (preferencias.getValoracionPopUpCounter() > 0) {
				noPreguntar.setOnClickListener(new NoGraciasClickListener(this));
			} else {
				noPreguntar.setVisibility(View.GONE);
			}

			// Ya hemos mostrado este pop alguna vez
			preferencias.setValoracionPopUpCounter(preferencias.getValoracionPopUpCounter() + 1);

			// After showing, a MAS_TARDE rating stamped with the current time is saved and the
			// countdown restarts. A later prompt therefore needs both the countdown and the 24 h
			// gap.
			dialogoValoracion = builder.create();

			//ABRIMOS EL DIALOGO
			dialogoValoracion.show();


			//OBJETO CON EL CÓDIGO ASOCIADO AL MAS TARDE
			RatingData rating = new RatingData(
					0, ValoracionTipo.MAS_TARDE, 288, preferencias.getIdiomaId(), preferencias.getIdPaisPerfil(), System.currentTimeMillis());

			//GUARDAMOS LA NUEVA VALORACIÓN
			gestorValoraciones.saveRating(rating, this);

			// Cambiamos el valor del contador general
			preferencias.setContadorValoracionRestante(preferencias.getDefaultRatingCounter());
		} else {
			// Si en horizontal ponemos el contador a uno para que en la siguiente apertura lo vuelva a mostrar
			preferencias.setContadorValoracionRestante(1);
		}

	}

	private void cerrarCajonOCompartir() {

		// Order: an open drawer closes first, then an active share overlay is dismissed, and only
		// then does default back handling run.
		if (cajon == null || !cajon.isDrawerOpen(GravityCompat.START)) {

			if (Share.sharing) {
				ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
				View overlay = root.findViewById(R.id.compartir_abajo);
				new Share(this).dismissOverlay(overlay, root);
			} else
				super.onBackPressed();

		} else {

			cajon.closeDrawer(GravityCompat.START);

		}
	}

	/**
	 * Configures and populates the {@link ViewPager}.
	 */
	public void configurarCarrusel() {

		// Obtenemos los datos para crear los fragmentos
		adaptadorPaginas = new TiempoPagerAdapter(this);

		// A new adapter is built on every call, so the pages reflect the current location list.
		carrusel.setAdapter(adaptadorPaginas);

		// Siempre entramos en el primero
		carrusel.setCurrentItem(0);

		// Colocamos el nuevo indicador
		BubblePageIndicator indicator = new BubblePageIndicator(this);

		// Eliminamos cualquier indicador que hubiera
		FrameLayout container = (FrameLayout) findViewById(R.id.indicators);
		// The old indicator is removed so only one is bound to the pager.
		container.removeAllViews();
		container.addView(indicator);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		indicator.setLayoutParams(params);

		// Listeners of earlier calls (old indicator, page listener) are dropped so they do not pile up.
		carrusel.clearOnPageChangeListeners();

		indicator.setViewPager(carrusel);

		// Ponemos la localidad mostrada actualmente
		// Registered after the jump to page 0, so that jump does not overwrite the last viewed id
		// through this listener.
		carrusel.addOnPageChangeListener(new PageChangeListener(this));

		// Seleccionamos una posición u otra dependiendo de la última seleccionada
		carrusel.setCurrentItem(adaptadorPaginas.indexOfCurrent(), false);
	}

	/**
	 * Opens the hourly screen for the current card. index is sent as posicion and indexDia as
	 * scrollHoras. Nothing opens if the page index falls outside the adapter.
	 */
	public void abrirHoras(int index, int indexDia) {

		int item;
		// Si solo hay una carta se accede por el índice 0
		if (carrusel.getChildCount() == 1)
			item = 0;
		else
			item = carrusel.getCurrentItem();

		// Si la posición es válida abrimos el nuevo activity
		if (item >= 0 && item < adaptadorPaginas.getCount()) {
			Intent intent = new Intent(this, HorasActivity.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("meteo_id", adaptadorPaginas.getMeteoIdAt(item));
			bundle.putInt("posicion", index);
			bundle.putInt("scrollHoras", indexDia);

			intent.putExtras(bundle);
			gestorPantalla.loadInterstitial(this);
			startActivityForResult(intent, 24);
		}
	}

	public void borrarLocalidad(MeteoID mId) {

		// mId is taken out of the saved locations before the carousel or chart is rebuilt, so the
		// rebuilt view no longer includes it.
		localidades.remove(this, mId);

		if (carrusel != null) {
			//ACTUALIZAR PREVISIONES DE SWIPE VIEW
			configurarCarrusel();
		} else {  //ES UNA TABLET U MODO HORIZONTAL
			//LLAMAMOS AL MÉTODO PARA LA VISTA DE GRÁFICAS DE LA ÚLTIMA LOCALIDAD
			mostrarGraficaActual();
		}

	}

}
