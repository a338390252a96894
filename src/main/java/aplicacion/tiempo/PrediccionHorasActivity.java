/*
 * Shows the hourly forecast for one location in landscape. Each day's forecast is flattened into
 * elementos as a CabeceraDia followed by that day's hours, and AdaptadorHoras displays that list
 * in listaHoras under a fixed header, cabeceraFija. onCreate resolves the location and the
 * starting day from the intent extras. onResume rebuilds the list, looks up the header views and
 * formats, registers the scroll listener and fills the list. The listener searches back through
 * elementos for the nearest preceding day header and hands it to rellenarCabecera, which writes
 * that day's dates, sun and moon times, temperatures, wind and colors into the fixed header.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.af;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import aplicacion.tiempoTablet.AdaptadorHoras;
import aplicacion.tiempoTablet.AdaptadorHoras.CabeceraDia;
import datos.Prediccion;
import datos.PrediccionDia;
import datos.ProveedorPrediccion;
import datos.RepositorioUbicaciones;
import datos.Ubicacion;
import utiles.EstiloTemperatura;
import utiles.Iconos;
import utiles.Idioma;
import utiles.Preferencias;
import utiles.ResourceHelper;
import utiles.Utilidades;

public class PrediccionHorasActivity extends android.support.v7.a.f_2 {

	private View cabeceraFija;
	private RecyclerView listaHoras;
	private ProveedorPrediccion proveedorPrediccion;
	private Prediccion prediccion;
	/**
	 * Static, so the value outlives a single instance; it is assigned only in onCreate when the
	 * intent has extras, and onResume reads getId() and getNombre() from it.
	 */
	private static Ubicacion ubicacion;
	/**
	 * Flattened list handed to the adapter: for each day, in forecast order, a CabeceraDia
	 * followed by that day's hour objects.
	 */
	private final ArrayList<Object> elementos = new ArrayList<Object>();
	/**
	 * Arrives as a day index from the "salto" extra (default 0); cargarDias replaces it with the
	 * list position of that day's CabeceraDia.
	 */
	private int posicionInicial;
	private String formatoFecha, formatoTemperatura, simboloVelocidad, simboloTemperatura;
	private TextView textoDiaSemana, textoFecha, textoSalidaSol, textoPuestaSol, textoMaxima,
	textoMinima, textoDescripcion, textoViento, textoSalidaLuna, textoPuestaLuna, textoIluminacion;
	/**
	 * desplazamiento sums every dx the scroll listener sees, so 0 means no net offset yet;
	 * anchoCabecera caches the header's measured width once it is nonzero; ultimoGiroViento keeps
	 * the last wind rotation step so it can be reversed.
	 */
	private int desplazamiento = 0, anchoCabecera = 0, ultimoGiroViento;
	/**
	 * Set to false after one refill in the day branch of the listener and back to true in its
	 * other branch, so the backward search runs once per pass.
	 */
	private boolean mostrarCabecera = true;
	private ImageView simboloTiempo, imagenLuna, simboloViento;
	private Preferencias preferencias;
	private String[] descripcionesSimbolos;


	@Override
	public void onCreate(Bundle estadoInstancia) {
		super.onCreate(estadoInstancia);
		
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		preferencias = Preferencias.getInstancia(this);
		
		RepositorioUbicaciones repositorioUbicaciones = RepositorioUbicaciones.getInstancia(this);
		proveedorPrediccion = ProveedorPrediccion.getInstancia(this);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Location, starting day and layout are set only when extras exist; onResume depends
			// on all three.
			ubicacion = repositorioUbicaciones.getUbicacion(extras.getInt("id_loc"));
			posicionInicial = extras.getInt("salto",0);
			setContentView(R.layout.activity_horas);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		Utilidades.getDataLayer(this).a("openScreen", com.google.android.gms.d.c_2.a("screenName", "PrediccionHoras tablet"));
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Cleared first because cargarDias only appends; otherwise each resume would add every day
		// again.
		elementos.clear();
		
		listaHoras = (RecyclerView)findViewById(R.id.lista_horas);
		LinearLayoutManager gLayout = new LinearLayoutManager(this);
		listaHoras.setLayoutManager(gLayout);
		cabeceraFija = findViewById(R.id.stickyheader);
		com.b.c.a_2.a(cabeceraFija, 0.0F);

		textoDiaSemana = (TextView)cabeceraFija.findViewById(R.id.dia_semana);
		textoFecha = (TextView)cabeceraFija.findViewById(R.id.fecha);

		// Must be loaded before cargarDias, which iterates its days, and before the listener can
		// call mostrarDiaInicial.
		prediccion = proveedorPrediccion.getPrediccion(ubicacion.getId());
		configurarAdaptador();

		formatoFecha = getResources().getString(R.string.fecha);
		simboloTiempo = (ImageView)cabeceraFija.findViewById(R.id.simbolo);
		textoMaxima = (TextView)cabeceraFija.findViewById(R.id.maxima);
		textoMinima = (TextView)cabeceraFija.findViewById(R.id.minima);
		textoPuestaSol = (TextView)cabeceraFija.findViewById(R.id.hora_puesta);
		textoSalidaSol = (TextView)cabeceraFija.findViewById(R.id.hora_salida);
		textoDescripcion = (TextView)cabeceraFija.findViewById(R.id.descripcion);
		textoViento = (TextView)cabeceraFija.findViewById(R.id.viento);
		
		textoSalidaLuna = (TextView)cabeceraFija.findViewById(R.id.salida_luna);
		textoPuestaLuna = (TextView)cabeceraFija.findViewById(R.id.puesta_luna);
		textoIluminacion = (TextView)cabeceraFija.findViewById(R.id.iluminacion);
		imagenLuna = (ImageView)cabeceraFija.findViewById(R.id.luna);
		simboloViento = (ImageView)cabeceraFija.findViewById(R.id.simbolo_viento);
		
		formatoTemperatura = getResources().getString(R.string.widget_temperatura);
		descripcionesSimbolos = getResources().getStringArray(R.array.descripcion_simbolo);
	    // The stored unit preference is used directly as an array index, so it must lie within
	    // each symbol array.
	    simboloVelocidad =  (getResources().getStringArray(R.array.velocidad_simbolo)[preferencias.getUnidadVelocidad()]);
	    simboloTemperatura =  (getResources().getStringArray(R.array.temperatura_simbolo)[preferencias.getUnidadTemperatura()]);
		configurarScroll(gLayout);
		gLayout.b(0);
		
		textoViento.setAlpha(0.8f);
		textoSalidaSol.setAlpha(0.8f);
		textoPuestaSol.setAlpha(0.8f);
		textoFecha.setAlpha(0.8f);
		
		cargarDias();
		listaHoras.a(posicionInicial);

		Toolbar cabecera = (Toolbar)findViewById(R.id.cabecera);
		cabecera.setNavigationIcon(R.drawable.atras);
		
		cabecera.setTitle(ubicacion.getNombre());
		cabecera.setTitleTextColor(Color.WHITE);
		
		a(cabecera);

		
		cabecera.setNavigationOnClickListener(new View.OnClickListener() {
		     public void onClick(View v) {
		         finish();
		     }
		 });
		
		if (Build.VERSION.SDK_INT >= 19) {
			int statusBarH = Utilidades.getAlturaBarraEstado(getResources());
			
			// The padding check keeps repeated resumes from growing the toolbar: with a 24 px bar
			// and a 56 px height the first resume gives 80, and later resumes find padding 24 and
			// change nothing.
			if (cabecera.getPaddingTop() != statusBarH) {
				cabecera.setPadding(0, statusBarH, 0, 0);
				ViewGroup.LayoutParams params = cabecera.getLayoutParams();
				params.height = params.height + statusBarH ;
			}
		}

	}

	/**
	 * gLayout supplies, through gLayout.m(), the starting index of the backward search for the
	 * current day.
	 */
	private void configurarScroll(final LinearLayoutManager gLayout) {

		listaHoras.a(new RecyclerView.m() {

			@Override
			public void a(RecyclerView recyclerView, int dx, int dy) {
				super.a(recyclerView, dx, dy);
				
				// The measured width stays 0 until the header has been laid out, so it is read
				// lazily and retried on each callback until it is nonzero.
				if (anchoCabecera==0)
					anchoCabecera = cabeceraFija.getMeasuredWidth();
				
				View header = listaHoras.a(anchoCabecera, 0);
				int actual = listaHoras.f(header);

				// Mostrar el día del primer elemento
				if (desplazamiento == 0)
					mostrarDiaInicial();

				// Added after the zero check, so mostrarDiaInicial runs on the first callback and
				// again whenever the summed offsets return to exactly 0.
				desplazamiento += dx;

				// Si el elemento en el borde de la cabecera es un día y está en una posición x
				// mayor de 0, interpolar el alfa
				float alfa = 1;

				if (listaHoras.getAdapter().a(actual) == 1) {
					
					float x = header.getX();

					if (x > 0) {
						
						// alfa works out to x divided by the header width: width 400 and x 100
						// give 1 - 300/400 = 0.25, while x equal to the width leaves it at 1; x is
						// a float, so nothing is truncated.
						if (anchoCabecera != x)
							alfa = 1 - (((anchoCabecera - x)) / (anchoCabecera));
						
						if (alfa > com.b.c.a_2.a(cabeceraFija) && mostrarCabecera) {

							// Walks back to the nearest CabeceraDia at or before the start index:
							// with [Day0, h, h, Day1, h] and a start of 4 it stops at Day1, index
							// 3.
							for (int i = gLayout.m(); i>=0; i--) {

								if (elementos.get(i) instanceof CabeceraDia) {

									CabeceraDia item = (CabeceraDia)elementos.get(i);
									rellenarCabecera(item);
									
									// Converts 4 dp to pixels with rounding: density 2.0 gives
									// 8.5, truncated to 8.
									int margen = (int) (getResources().getDisplayMetrics().density * 4 + 0.5f);
									af.f(cabeceraFija, margen);
								
									mostrarCabecera = false;
									break;
								}
							}

						}

						
						af.f(cabeceraFija, 0);
						com.b.c.a_2.d(cabeceraFija, alfa);
					}



				}
				
				else {

					
					// The edge item is not a day here; the header is refilled from the nearest
					// preceding day only when com.b.c.a_2.a(cabeceraFija) is not already 1, and
					// mostrarCabecera is re-armed for the day branch.
					if (com.b.c.a_2.a(cabeceraFija) != 1) {

						for (int i = gLayout.m(); i>=0; i--) {

							if (elementos.get(i) instanceof CabeceraDia) {

								CabeceraDia item = (CabeceraDia)elementos.get(i);
								rellenarCabecera(item);
								break;
							}
						}

						com.b.c.a_2.d(cabeceraFija, 1);
						mostrarCabecera = true;

					}

				}

			}
		});




	}

	private void mostrarDiaInicial() {

		// posicionInicial is used only when it lies past the first day's position, otherwise index
		// 0, where the first CabeceraDia sits; the cast holds for a converted posicionInicial
		// because cargarDias records elementos.size() just before adding a CabeceraDia.
		int posicionPivote = posicionInicial > prediccion.getDia(0).getPosicion() ? posicionInicial : 0; 

		Object primerItem = elementos.get(posicionPivote);
		CabeceraDia primero = (CabeceraDia)primerItem;

		rellenarCabecera(primero);
	}

	/**
	 * Every text takes the color of the style chosen from the day's rounded maximum, and the
	 * header background comes from the same style.
	 */
	private void rellenarCabecera(CabeceraDia item) {


		int dia = item.dia.getDiasDesdeHoy();
		
		Idioma prefFecha = Idioma.getInstancia(this);

		// Days 0 and 1 get fixed words; any other value indexes Idioma's weekday names with
		// getDiaSemana and capitalizes the result.
		switch (dia) {

		case 0:
			textoDiaSemana.setText(getResources().getString(R.string.hoy));
			break;

		case 1:
			textoDiaSemana.setText(getResources().getString(R.string.manana));
			break;

		default:
			textoDiaSemana.setText(Utilidades.capitalizar(prefFecha.getDiasSemana()[item.dia.getDiaSemana()]));

		}


		ResourceHelper recursos = new ResourceHelper();
		// Rounding before the cast means a maximum of 21.6 selects the style for 22, not 21.
		EstiloTemperatura estilo = recursos.getEstilo(((int)Math.round(item.dia.getMaxima())));
		
		int color = getResources().getColor(estilo.getColor());
		
		textoDiaSemana.setTextColor(color);
		textoFecha.setText(String.format(formatoFecha,item.dia.getDiaMes(),prefFecha.getMeses()[item.dia.getMes()]));

		textoFecha.setTextColor(color);
		
		e.a.a.b_2 luna = e.a.a.b_2.a(e.a.a.f_2.a(item.dia.getZonaHoraria()));
		
		// A negative getEstadoSol blanks both sun times; otherwise a time of 0 blanks only that
		// time with "--:--".
		if (item.dia.getEstadoSol()>=0) {

			if (item.dia.getPuestaSol()!=0) {
				luna = luna.a_(item.dia.getPuestaSol());
				
				String hora = String.format("%02d:%02d",luna.i_().f(),luna.c().f());
				textoPuestaSol.setText(Utilidades.formatearHora(hora,this));
				textoPuestaSol.setTextColor(color);
			}
			else
				textoPuestaSol.setText("--:--");

			if (item.dia.getSalidaSol()!=0) {
				luna = luna.a_(item.dia.getSalidaSol());
				
				String hora = String.format("%02d:%02d",luna.i_().f(),luna.c().f());
				textoSalidaSol.setText(Utilidades.formatearHora(hora,this));
				textoSalidaSol.setTextColor(color);
			}
			else
				textoSalidaSol.setText("--:--");

		}else {
			textoPuestaSol.setText("--:--");
			textoSalidaSol.setText("--:--");
		}

		
		simboloTiempo.setImageResource(item.dia.getSimbolo());
		// Repeated after the branch so the color also reaches the "--:--" placeholders, which the
		// branches leave uncolored.
		textoPuestaSol.setTextColor(color);
		textoSalidaSol.setTextColor(color);
		textoMaxima.setText(String.format(formatoTemperatura, Integer.toString(preferencias.convertirTemperatura(item.dia.getMaxima()))+"",simboloTemperatura));
		textoMaxima.setTextColor(color);
		textoMinima.setText(String.format(formatoTemperatura, Integer.toString(preferencias.convertirTemperatura(item.dia.getMinima()))+"",simboloTemperatura));
		textoMinima.setTextColor(color);
		textoDescripcion.setText(item.dia.getDescripcion(this));
		textoDescripcion.setTextColor(color);
		
		int wind = preferencias.convertirVelocidad(item.dia.getVelocidadViento());
		textoViento.setText(String.format(simboloVelocidad,wind));
		textoViento.setTextColor(color);
		
		simboloViento.setImageResource(Iconos.getInstancia().getIconoViento(item.dia.getDireccionViento()));
		
		// Deshacer el giro anterior del símbolo del viento y aplicar el nuevo
		int gradosSimbolo = item.dia.getDireccionViento() % 8 - 1;
		// Example: a previous step of 2 and direction 5 (5 % 8 - 1 = 4) pass -90 and then 180;
		// direction 8 gives step -1, so -45.
		com.b.c.a_2.c(simboloViento, ultimoGiroViento*-45);
		com.b.c.a_2.c(simboloViento, gradosSimbolo*45);
		
		ultimoGiroViento = gradosSimbolo;
		
		if (item.dia.getSalidaLuna()!=0) {
			luna = luna.a_(item.dia.getSalidaLuna());
			String sal = String.format("%02d:%02d",luna.i_().f(),luna.c().f());
			sal = Utilidades.formatearHora(sal,this);
			textoSalidaLuna.setText(sal);
		}
		else
			textoSalidaLuna.setText("--:--");
		
		if (item.dia.getPuestaLuna()!=0) {

			e.a.a.b_2 puesta = luna.a_(item.dia.getPuestaLuna());
			String pues = String.format("%02d:%02d",puesta.i_().f(),puesta.c().f());
			pues = Utilidades.formatearHora(pues,this);
			textoPuestaLuna.setText(pues);
			
		}
		else
			textoPuestaLuna.setText("--:--");
		
		textoSalidaLuna.setTextColor(color);
		textoPuestaLuna.setTextColor(color);
		textoIluminacion.setTextColor(color);
		textoIluminacion.setText(item.dia.getIluminacion()+"%");
		
		int fase = item.dia.getFaseLuna();
		imagenLuna.setImageResource(Iconos.getInstancia().getIconoLuna(fase));
	
		cabeceraFija.setBackgroundResource(estilo.getFondo());
		
		// 8 dp to pixels with rounding: density 1.5 gives 12.5, so 12.
		int dpTransparente = (int) (getResources().getDisplayMetrics().density * 8 + 0.5f);
		af.f(cabeceraFija, dpTransparente);
		
		
	}


	private void cargarDias() {
		
		boolean proximoEncontrado = false;
		int actual = 0;
		
		for (PrediccionDia d : prediccion.getDias()) {
			
			// Convertir el día inicial en su posición dentro de la lista
			if (!proximoEncontrado) {
				
				// posicionInicial becomes the index the day's header is about to take: with 24
				// hours per day, day 2 maps to 2 × 25 = 50. A day index past the last day is left
				// unchanged.
				if (actual == posicionInicial) {
					posicionInicial = elementos.size();
					
					// Stops further comparisons because the converted position can equal a later
					// counter: if day 0 has one hour, day 1 maps to 2, and day 2 would then match
					// and overwrite it.
					proximoEncontrado = true;
				}
					
			}
			
			d.setIndice(actual);
			elementos.add(new CabeceraDia(d));
			elementos.addAll(d.getHoras());
			actual++;
			
			
		}

	}

	private void configurarAdaptador() {
		AdaptadorHoras adaptador = new AdaptadorHoras(this,elementos);
		listaHoras.setAdapter(adaptador);
	}

	@Override
	protected void attachBaseContext(Context contexto) {
		// Resources this activity reads go through the context produced by
		// Idioma.envolverContexto.
		super.attachBaseContext(Idioma.envolverContexto(contexto));
	}

}
