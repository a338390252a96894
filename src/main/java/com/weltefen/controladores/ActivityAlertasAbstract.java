/*
 * Shows three days of weather alerts on a Google map, with one marker per province and a popup
 * listing a province's alerts when its marker is tapped. Data comes from the static Alertas cache
 * or, when fewer than three days are cached, from the server. compruebaAlertas starts
 * CargarAlertas, a blocking progress dialog and a 10-second timer. Both the normal finish and the
 * timeout end in inicializar, which sets up the day buttons and calls pintarMarcas.
 */
package com.weltefen.controladores;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.weltefen.R;
import com.weltefen.alertas.Alertas;
import com.weltefen.alertas.AlertasCarga;
import com.weltefen.alertas.ProvinciaAlertas;
import com.weltefen.utiles.Analytics;
import com.weltefen.utiles.Pais;
import com.weltefen.utiles.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply getPackageContext; the activity is itself the click listener for the day
 * buttons and the popup's close button.
 */
public abstract class ActivityAlertasAbstract extends GoogleAnalyticsMapActivity implements View.OnClickListener {

	private static final int botonSetup = R.id.setup;
	/**
	 * Day container ids in day order, so a container's index is the day index used for alertas and
	 * dia: 0 today, 1 tomorrow, 2 the day after.
	 */
	private final List<Integer> lista = Arrays.asList(new Integer[]{
			R.id.hoy, 
			R.id.manana, 
			R.id.pmanana
	});

	private CargarAlertas hiloConfiguracion;
	private ProgressDialog cargando;
	/**
	 * One Alertas per day, indexed like lista; it can be the same list object as the static
	 * Alertas cache.
	 */
	private ArrayList<Alertas> alertas;
	/**
	 * Static, so the selected day carries over to a new instance of this screen.
	 */
	private static int dia = 0;
	private GoogleMap mapa;
	private View popUp;
	/**
	 * Set by the timeout task so the dialog's dismiss listener knows it must build the screen
	 * itself.
	 */
	private boolean agotado;
	/**
	 * Markers in the order of the shown day's provinces, so a marker's index is its province's
	 * position.
	 */
	private final ArrayList<Marker> markerList = new ArrayList<Marker>();
	
	/**
	 * Indexed by risk level minus one: levels 1 to 3 map to riesgo_1 to riesgo_3.
	 */
	final int riesgos[] = {R.drawable.riesgo_1,
			R.drawable.riesgo_2,
			R.drawable.riesgo_3
	};

	protected abstract Context getPackageContext();

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		// recursos is inherited; it must be set here before onResume and compruebaAlertas read
		// strings from it.
		recursos = getResources();

		DisplayMetrics metricas = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metricas);

		setContentView(R.layout.alertas);
		
		// Reuses days cached by an earlier load; null if nothing has been stored yet.
		alertas = Alertas.getAlertas();
		
		final SupportMapFragment fm1 = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa);
		// getMap returns null when the map is unavailable, so the map uses below check mapa first.
		mapa = fm1.getMap();
		
		if (mapa != null) {
			
			//Zoom en base a la densidad de la pantalla y al pais seleccionado
			int zoom;
            
            // For example, a 240 dpi screen falls between the limits and gets 4.
            if (metricas.densityDpi <= 160) { 
                        zoom = 3;
            } else { 
                if (metricas.densityDpi >= 320) { 
                            zoom = 5; 
                } else { 
                            zoom = 4; 
                }
            }

			// Compound division truncates to int: with a zoom of 4 and Pais.getZoom() of 2 the
			// result is 2, and 3 divided by 2 gives 1.
			zoom /= Pais.getZoom();
			// Pais coordinates are divided by 1E6 to give the degrees LatLng expects, e.g.
			// 40416775 becomes 40.416775.
			final CameraPosition camPos = new CameraPosition.Builder()
			.target(new LatLng(Pais.getLatitud() / 1E6, Pais.getLongitud() / 1E6)) 
			.zoom(zoom)
			.build();
			final CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
			mapa.animateCamera(camUpd3);
			mapa.setMyLocationEnabled(false);
			mapa.getUiSettings().setMyLocationButtonEnabled(false);
			
		}

		// Si no hay alertas de los tres días, se piden al servidor
		if (alertas == null || alertas.size() < 3) {
			
			// The screen is then built later, from finalizacion or after the timeout.
			compruebaAlertas();
			
		} else {

			// All three days are present, so no task or dialog exists and the screen is built at
			// once.
			hiloConfiguracion=null;
			cargando = null;
			inicializar();

		}

		popUp = findViewById(R.id.poppy);
		// The popup starts hidden; pintaPop shows it and borraPop hides it.
		popUp.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {

		// The static share fields are set on every resume, so a share started from here carries
		// the alerts subject and link.
		ActivityShareAbstract.setShareAsunto(recursos.getString(R.string.share_alertas));
		ActivityShareAbstract.setShareCuerpo(Pais.getUrlAlertas());
		ActivityShareAbstract.setShareOrigen("alertas");

		// Reloads when no task exists and there is no data, or when an earlier task has finished
		// or been cancelled and left the list empty; a running task is left alone.
		if (hiloConfiguracion == null && (alertas == null || alertas.isEmpty())) {
			compruebaAlertas();
		} else if (hiloConfiguracion != null && hiloConfiguracion.getStatus() != AsyncTask.Status.RUNNING && alertas.isEmpty()) {
			compruebaAlertas();
		}

		super.onResume();
		
	}

	@Override
	public void onStop() {

		// Stops the download and closes the dialog so neither outlives the visible screen;
		// onResume reloads if the list is still empty.
		if (hiloConfiguracion != null) {
			hiloConfiguracion.cancel(true);
		}

		if (cargando != null) {
			cargando.dismiss();
		}

		super.onStop();

	}

	@Override
	public void onBackPressed() {

		// The first back press closes an open popup; the screen is left only when no popup is
		// showing.
		if (popUp.getVisibility() == View.VISIBLE) {
			borraPop();
		} else {
			Util.cerrarConRetardo(this);
		}

	}

	/*
	 * Clases control del tiempo máximo de respuesta del servidor
	 */
	private class LimitePeticion extends TimerTask {
		/**
		 * Runs on the Timer's background thread 10 seconds after the request; if the download is
		 * still running it is cancelled and the dialog dismissed, and agotado tells the dismiss
		 * listener to call inicializar.
		 */
		@Override
		public void run() {

			if (hiloConfiguracion != null && hiloConfiguracion.getStatus() == AsyncTask.Status.RUNNING) {

				hiloConfiguracion.cancel(true);
				cargando.dismiss();
				agotado = true;
			}
		}
	}

	private void compruebaAlertas() {
		
		if (alertas == null) {
			alertas = new ArrayList<Alertas>();
		} else {
			// Clearing in place also empties the static cache when this list is the cached one, so
			// stale days cannot be shown while loading.
			alertas.clear();
		}
		
		hiloConfiguracion = new CargarAlertas();
		// The request is Pais.getPeticion() followed by the tipo and p query parameters, p being
		// the selected country.
		hiloConfiguracion.execute(Pais.getPeticion() + "?tipo=7&p=" + Pais.getPaisSeleccionado());
		cargando = new ProgressDialog(this);          
		cargando.setCancelable(false);
		cargando.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				// The flag is reset before inicializar, so only the timeout path builds the screen
				// here; after a normal finish agotado is false and inicializar does not run twice.
				if (agotado) {
					agotado = false; 
					inicializar();
				}
			}
		});

		cargando.show();
		// The custom layout is set after show(), and its message view then gets the formatted
		// loading text.
		cargando.setContentView(R.layout.mi_progreso);
		final TextView texto = (TextView) cargando.findViewById(R.id.message);
		texto.setText(String.format(recursos.getString(R.string.cargando), recursos.getString(R.string.alertas)));

		final LimitePeticion limit = new LimitePeticion();
		Timer maximo = new Timer();
		maximo.schedule(limit, 10000L);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu1)
	{
		// The menu is rebuilt from scratch each time it is prepared so its items are not added
		// twice.
		menu1.clear();
		getMenuInflater().inflate(R.menu.menu_prediccion_detalle, menu1);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean eleccion;

		// Items with id 0 go to the base class; every other item is consumed, and the setup item
		// also opens setup through ActivityTiempoAbstract.getYo().
		if (item.getItemId() == 0) {
			eleccion = super.onOptionsItemSelected(item);
		} else {

			if (item.getItemId() == botonSetup) {
				ActivityTiempoAbstract.getYo().mostrarSetup();
			}

			eleccion = true;
		}

		return eleccion;
	}

	@Override
	public void onClick(View vista) {

		final int id = vista.getId();

		if (id == R.id.boton) {

			// Every day button shares the id R.id.boton, so the day is found from the id of the
			// button's parent container.
			final int hijo = ((View)vista.getParent()).getId();

			/*
			 * Muestra las alertas del día que se haya seleccionado
			 */
			if (dia != lista.lastIndexOf(hijo) && mapa != null) { //Pulsado un día distinto

				// lastIndexOf turns the container id into the day index, e.g. a button inside
				// R.id.manana gives 1; pressing the day already selected changes nothing.
				Analytics.trackCustomVar(2, "dia_alertas", hijo);
				dia = lista.lastIndexOf(hijo); //Actualiza el día seleccionado
				mapa.clear();
				resaltaBoton(dia);
				pintarMarcas(dia);
			}

		}

		// Any click, including the popup's close button, hides the popup.
		borraPop();
	}

	private void inicializar() {

		// All three days are needed; with fewer, nothing is set up and the map stays empty.
		if (alertas.size() >= 3) {
			
			// The main screen's alert count is taken from today's entry.
			ActivityTiempoAbstract.getYo().setCantidadAlertas(alertas.get(0).getCantidad());

			Button boton = null;
			final int textos[] = {R.string.hoy, R.string.manana, R.string.alertas_pmanana};

			for (int i = 0; i < 3; i++) {

				boton = (Button)findViewById(lista.get(i)).findViewById(R.id.boton);

				// getDisponibilidad returns 1 for every Alertas, so each day button gets its
				// listener and label here.
				if (alertas.get(i).getDisponibilidad() > 0) {
					boton.setOnClickListener(this);		
					boton.setText(recursos.getString(textos[i]));

					if (i == dia) {
						boton.setSelected(true);;
					}

				} else {
					((View)boton.getParent()).setVisibility(View.GONE);
				}

				inicializaAlertasDiarias(i, lista.get(i));				
			}
			
			// After the loop, boton is the day-after button; if its container is hidden while that
			// day is selected, the selection falls back to today.
			if (((View)boton.getParent()).getVisibility() == View.GONE && dia == 2) {
				dia = 0;
			}

			pintarMarcas(dia);
		}
	}

	/**
	 * Writes one day's total alert count into the counter view of that day's container, if the
	 * container has one.
	 */
	private void inicializaAlertasDiarias(int dia1, int botonAlerta1) {

		Alertas alerta = alertas.get(dia1);

		final TextView tex = (TextView)findViewById(botonAlerta1).findViewById(R.id.alertas_cantidad);

		if (tex != null) {
			tex.setText(String.valueOf(alerta.getCantidad()));
		}

	}

	/**
	 * The plural string takes the count twice, once to pick singular or plural wording and once as
	 * a format argument, followed by the province name.
	 */
	private void pintaPop(ProvinciaAlertas provinciaMarcada) {

		final TextView titulo = (TextView)findViewById(R.id.titulo);
		final ListView lista = (ListView)findViewById(R.id.listView);

		titulo.setText(recursos.getQuantityString(
				R.plurals.cantidad_alertas, 
				provinciaMarcada.getCantidad(), 
				provinciaMarcada.getCantidad(),
				provinciaMarcada.getNombre()
		));

		findViewById(R.id.cerrar_dialogo).setOnClickListener(this);
		
		lista.setAdapter(new AdapterAlertas(this, R.layout.alerta_bloque, provinciaMarcada.getAlertas().toArray()));
		// A transparent cache hint and an invisible selector keep rows from showing a background
		// when scrolled or tapped.
		lista.setCacheColorHint(0);
		lista.setSelector(R.drawable.invisible);

		popUp.setAnimation(AnimationUtils.loadAnimation(this, R.anim.escala_in));
		popUp.setVisibility(View.VISIBLE);
	}

	private void borraPop() {

		// Hides with the scale-out animation only when visible, so repeated calls do nothing.
		if (popUp.getVisibility() == View.VISIBLE) {
			popUp.setAnimation(AnimationUtils.loadAnimation(this, R.anim.escala_out));
			popUp.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Draws one day: a plain risk icon for provinces with at most one alert, and an icon with a
	 * count badge for provinces with more.
	 */
	private void pintarMarcas(int dia1) {
		
		if (alertas.size() > dia1 && mapa != null) {
				
			final Alertas alerta = alertas.get(dia1);
	
			if (mapa != null) {
				
				// The list and the map are cleared together so marker indices restart at 0 and
				// keep matching province positions.
				markerList.clear();
				
				int riesgo;
				mapa.setMyLocationEnabled(true);
				mapa.clear();
				
				for (ProvinciaAlertas provincia : alerta.getProvincias()) {
					
					try {
						// A risk of 2 reads riesgos[1], riesgo_2; a risk of 0 or above 3 falls
						// outside the array and gets riesgo_0.
						riesgo = riesgos[provincia.getRiesgo() - 1];
					} catch (ArrayIndexOutOfBoundsException e) {
						riesgo = R.drawable.riesgo_0;
					}
	
					if (provincia.getCantidad() > 1) {
						
						final FrameLayout inflate = (FrameLayout)View.inflate(this, R.layout.imagen_badge, null);
						final ImageView imagen = (ImageView)inflate.findViewById(R.id.principal);
						final TextView badge = (TextView)inflate.findViewById(R.id.texto_badge);
						
						// The image level selects the risk variant of the badge layout's drawable.
						imagen.setImageLevel(provincia.getRiesgo());
						badge.setText(String.valueOf(provincia.getCantidad()));

						inflate.setDrawingCacheEnabled(true);
						inflate.buildDrawingCache();
					    // The inflated view has no parent, so it must be measured unconstrained
					    // and laid out by hand before it can be drawn.
					    inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
					    inflate.layout(0, 0, inflate.getMeasuredWidth(), inflate.getMeasuredHeight());
	
					    final Bitmap b1 = inflate.getDrawingCache();
					    // The cache bitmap is copied because destroyDrawingCache below frees the
					    // original.
					    final Bitmap b = b1.copy(Bitmap.Config.ARGB_8888, false);
					    final BitmapDrawable drawingCache = new BitmapDrawable(b);
	
						inflate.destroyDrawingCache();
	
						// A newly built drawable is not null, so the marker is added here and
						// markerList stays aligned with the provinces.
						if (drawingCache != null) {
							
							markerList.add(mapa.addMarker(
							new MarkerOptions()
							.position(new LatLng(provincia.getLatitud(), provincia.getLongitud()))
							.title(provincia.getNombre())
							.icon(BitmapDescriptorFactory.fromBitmap(drawingCache.getBitmap()))));
						}
						
					} else {
	
						markerList.add(mapa.addMarker(new MarkerOptions()
						.position(new LatLng(provincia.getLatitud(), provincia.getLongitud()))
						.title(provincia.getNombre())
						.icon(BitmapDescriptorFactory.fromResource(riesgo))));
					}
	
					// Set again on each pass with an equivalent listener, so the one left handles
					// taps for this day.
					mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
	
						@Override
						public boolean onMarkerClick(Marker marker) {
							
							// The tapped marker's index is its province's position, e.g. the third
							// marker opens getProvincia(2); -1 means the marker is not in the
							// list.
							final int id = markerList.indexOf(marker);
							
							if (id >= 0) {
								pintaPop(alerta.getProvincia(id));
							}

							// Returning false keeps the map's default tap behaviour of centring on
							// the marker and showing its title.
							return false;
						}
					});
				}
			}
		}
	}
	
	/**
	 * Marks only the chosen day's button as selected and clears the other two.
	 */
	private void resaltaBoton(int dia1) {

		for (int i = 0; i < 3; i++) {
			Button boton = (Button)findViewById(lista.get(i)).findViewById(R.id.boton);
			boton.setSelected(i == dia1);
		}
	}

	/**
	 * Download task whose finalizacion receives the parsed days.
	 */
	private class CargarAlertas extends AlertasCarga {
		
		@Override
		protected void finalizacion(ArrayList<Alertas> alertas1) {
			// The result goes into the static cache first, so a later instance with three days
			// cached skips the download.
			Alertas.setAlertas(alertas1);
			alertas = Alertas.getAlertas();
			inicializar();
			
			// agotado is false here, so the dismiss listener does not call inicializar again;
			// clearing the task reference lets onResume start a new load if the list is empty.
			if (!isFinishing() && cargando != null) {
				cargando.dismiss();
				hiloConfiguracion = null;
			}
		}
	}
}
