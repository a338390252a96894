/*
 * Lets the user choose weather condition codes and an interval in hours, both kept in a
 * CondicionesMeteo object read from Preferencias. ConditionsAdapter shows ten description rows,
 * and mapearIndices turns the stored codes into the row indices marked active. activarCondicion
 * and desactivarCondicion edit the code list in groups, rebuild those indices and send a tracking
 * event. The code list is stored in onPause, while the interval picked in the dialog that onClick
 * opens is stored at once by seleccionarIntervalo.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import notificaciones.CondicionesMeteo;
import utiles.Idioma;
import utiles.Preferencias;
import utiles.RobotoToolbar;
import utiles.Utilidades;

public class WConditionsActivity extends android.support.v7.a.f_2 implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Edited in place: its code list by activarCondicion and desactivarCondicion, its hours by
	 * seleccionarIntervalo.
	 */
	private CondicionesMeteo condiciones;
	/**
	 * The string arrays are indexed with hours - 2, so 2 hours is entry 0.
	 */
	private int horasActuales;
	private Resources recursos;
	private String formato;
	private RecyclerView listaCondiciones;
	private com.google.android.gms.d.c_2 rastreador;
	private Preferencias preferencias;
	private android.support.v7.a.e_2 dialogo;
	/**
	 * The list condiciones.getCondiciones() returned in onCreate; onPause puts it back into
	 * condiciones before storing.
	 */
	private ArrayList<Integer> seleccionados;
	/**
	 * mapearIndices only appends, so every rebuild clears this list first.
	 */
	private final ArrayList<Integer> indicesVisibles = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wconditions);

		preferencias = Preferencias.getInstancia(this);
		condiciones = preferencias.getCondicionesMeteo();
		seleccionados = condiciones.getCondiciones();
		recursos = getResources();

		final RobotoToolbar toolbar = (RobotoToolbar)findViewById(R.id.cabecera_wconditions);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setTitle(R.string.condiciones_meteo);

		a(toolbar);
		toolbar.setNavigationIcon(R.drawable.atras);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		toolbar.setEstiloTitulo(this,Typeface.BOLD);
		
		// The status bar height is added once, in onCreate: a 24 px bar on a 56 px toolbar gives
		// 80.
		if (Build.VERSION.SDK_INT >= 19) {
			int statusBarH = Utilidades.getAlturaBarraEstado(recursos);
			
			toolbar.setPadding(0, statusBarH, 0, 0);
			ViewGroup.LayoutParams params = toolbar.getLayoutParams();
			params.height = params.height + statusBarH ;
		}

	}

	@Override
	protected void onPause() {

		// Condition changes are saved here, when the screen is paused, rather than on each toggle.
		condiciones.setCondiciones(getSeleccionados());
		preferencias.setCondicionesMeteo(condiciones);
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		rastreador = Utilidades.getDataLayer(this);
		
		ViewGroup panelHoras = (ViewGroup) findViewById(R.id.layout_horas_wconditions);
		panelHoras.setOnClickListener(this);

		listaCondiciones = (RecyclerView) findViewById(R.id.recyclerConditions);

		String[] descripcionesFuturas = recursos.getStringArray(R.array.descripcion_simbolo);
		String[] descripciones = new String[10];

		// Las tres primeras descripciones se toman seguidas; el resto, saltando entradas
		for (int i=4,j=1; i<21; j++) {

			// j runs from 1 to 10 and i only moves from j = 4: the rows take source entries 1, 2,
			// 3, then 4 and 6 in steps of 2, then 8, 11, 14, 17 and 20 in steps of 3. The loop
			// ends when i reaches 23, exactly filling the ten slots, so descripcion_simbolo needs
			// at least 21 entries.
			if (j < 4) {
				descripciones[j-1] = descripcionesFuturas[j];
			}
			else if (i < 7) {
				descripciones[j-1] = descripcionesFuturas[i];
				i+=2;
			}
			else {
				descripciones[j-1] = descripcionesFuturas[i];
				i+=3;
			}
		}

		ConditionsAdapter adaptador = new ConditionsAdapter(this,descripciones);
		LinearLayoutManager gLayoutManager = new LinearLayoutManager(this);
		listaCondiciones.setLayoutManager(gLayoutManager);
		listaCondiciones.setAdapter(adaptador);
		horasActuales = condiciones.getHoras();
		formato = recursos.getString(R.string.h_intervalo);
		
		indicesVisibles.clear();
		mapearIndices(condiciones.getCondiciones());
		adaptador.setIndicesActivos(indicesVisibles);

		TextView textoPeriodo = (TextView)panelHoras.getChildAt(1);
		// The period label is child 1 of the panel; stored hours of 3 show entry 1.
		textoPeriodo.setText(String.format(formato,recursos.getStringArray(R.array.horas_wconditions)[horasActuales-2]));

	}
	
	
	/**
	 * Codes 1 to 4 map to rows 0 to 3, and 6, 8, 11, 14, 17 and 20 map to rows 4 to 9, matching
	 * the source entries picked in onResume. Any other code, such as 5 or 7, adds no row, and a
	 * repeated code adds its row again.
	 */
	private void mapearIndices(ArrayList<Integer> rCondiciones) {
		
		for (int condicion : rCondiciones) {
			
			if (condicion < 5)
				indicesVisibles.add(condicion-1);
			else {
				switch (condicion) {
				case 6:
					indicesVisibles.add(condicion-2);
					break;

				case 8:
					indicesVisibles.add(condicion-3);
					break;
					
				case 11:
					indicesVisibles.add(condicion-5);
					break;
					
				case 14:
					indicesVisibles.add(condicion-7);
					break;
					
				case 17:
					indicesVisibles.add(condicion-9);
					break;
					
				case 20:
					indicesVisibles.add(condicion-11);
					break;
				}
			
			}
		}
		
	}

	@Override
	public void onClick(View vista) {
		
		// Re-read on each open, so the preselected entry reflects a choice already stored by
		// seleccionarIntervalo.
		horasActuales = condiciones.getHoras();
		String[] items = recursos.getStringArray(R.array.horas_wconditions);

		for (int i=0; i<items.length; i++) {
			items[i] = String.format(formato,items[i]);
		}

		
		 android.support.v7.a.e_2.a_2 constructor = new android.support.v7.a.e_2.a_2(this);
	        
	        ViewGroup viewGroup = (ViewGroup)getLayoutInflater().inflate(R.layout.material_dialog, null);

	        TextView titulo = (TextView)viewGroup.findViewById(R.id.title);
	        titulo.setText(R.string.antelacion);
	        ListView listaDialogo = (ListView)viewGroup.findViewById(R.id.elements);
	        
	        HoursDialogAdapter adaptadorDialogo = new HoursDialogAdapter(this, 0, items, false);
	        adaptadorDialogo.setSeleccionado(horasActuales-2);
	        listaDialogo.setAdapter(adaptadorDialogo);
	        listaDialogo.setOnItemClickListener(this);
	        listaDialogo.setDivider(null);

	        Button close = (Button)viewGroup.findViewById(R.id.cerrar);
	        close.setText(close.getText().toString().toUpperCase());
	        
	        constructor.b(viewGroup);

	        // Kept in a field so that both the close button and seleccionarIntervalo can dismiss
	        // it.
	        dialogo = constructor.b();
	       

	        
	        close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogo.dismiss();
				}
			});
	        
	        dialogo.show();

	}

	@Override
	public void onItemClick(AdapterView<?> listView, View vista, int opcion,
			long id) {

		seleccionarIntervalo(opcion);
	}

	/**
	 * Option position maps to hours as opcion + 2 (position 0 is 2 hours) and is stored at once;
	 * horasActuales is not updated here, because onClick reads the hours again.
	 */
	private void seleccionarIntervalo(int opcion) {
		if (dialogo!=null)
			dialogo.dismiss();

		condiciones.setHoras(opcion+2);
		preferencias.setCondicionesMeteo(condiciones);

		String aviso = String.format(formato, recursos.getStringArray(R.array.horas_wconditions)[horasActuales-2]);

		TextView tiempoWC = (TextView) findViewById(R.id.tiempo_wconditions);
		tiempoWC.setText(String.format(formato, recursos.getStringArray(R.array.horas_wconditions)[opcion]));
		
		rastreador.a("action", com.google.android.gms.d.c_2.a("actionName","WConditions","tagName","Horas "+(opcion+2)));

	}

	/**
	 * Turning a group on also adds the later codes of its range: 2 adds 2 to 4, 3 adds 3 and 4, 5
	 * adds 5 to 16, 6 adds 8 to 16, 7 adds 11 to 16, 8 adds 14 to 16, 9 adds 17 to 19 and any
	 * other value adds 20 to 22. Only the branch for 5 checks contains before adding.
	 */
	public void activarCondicion(int valor) {

		ArrayList<Integer> condiciones = this.condiciones.getCondiciones();

		// Tag for the tracking event; the branch for 6 leaves this initial 8.
		int condicionPulsada = 8;
		
		if (valor == 1) {
			condiciones.add(valor);
			condicionPulsada = 1;
		}
		else if (valor == 2) {
			condiciones.add(2);
			condiciones.add(3);
			condiciones.add(4);
			condicionPulsada = 2;
		}	
		else if (valor == 3) {
			condiciones.add(3);
			condiciones.add(4);
			condicionPulsada = 3;
		}	
		else if (valor == 4) {
			condiciones.add(4);
			condicionPulsada = 4;
		}	
		else if (valor == 5) {
			condiciones.add(5);
			condiciones.add(6);
			condiciones.add(7);
			if (!condiciones.contains(8)) condiciones.add(8);
			if (!condiciones.contains(9)) condiciones.add(9);
			if (!condiciones.contains(10)) condiciones.add(10);
			if (!condiciones.contains(11)) condiciones.add(11);
			if (!condiciones.contains(12)) condiciones.add(12);
			if (!condiciones.contains(13)) condiciones.add(13);
			if (!condiciones.contains(14)) condiciones.add(14);
			if (!condiciones.contains(15)) condiciones.add(15);
			if (!condiciones.contains(16)) condiciones.add(16);
			condicionPulsada = 5;
			
		}	
		else if (valor == 6) {
			condiciones.add(8);
			condiciones.add(9);
			condiciones.add(10);
			condiciones.add(11);
			condiciones.add(12);
			condiciones.add(13);
			condiciones.add(14);
			condiciones.add(15);
			condiciones.add(16);
			
		}	
		else if (valor == 7) {
			condiciones.add(11);
			condiciones.add(12);
			condiciones.add(13);
			condiciones.add(14);
			condiciones.add(15);
			condiciones.add(16);
			condicionPulsada = 11;
		}	
		else if (valor == 8) {
			condiciones.add(14);
			condiciones.add(15);
			condiciones.add(16);
			condicionPulsada = 14;
		}	
		else if (valor == 9) {
			condiciones.add(17);
			condiciones.add(18);
			condiciones.add(19);
			condicionPulsada = 17;
		}	
		else {
			condiciones.add(20);
			condiciones.add(21);
			condiciones.add(22);
			condicionPulsada = 20;
		}
		
		indicesVisibles.clear();
		mapearIndices(condiciones);
		ConditionsAdapter adaptador = (ConditionsAdapter) listaCondiciones.getAdapter();
		adaptador.setIndicesActivos(indicesVisibles);
		
		listaCondiciones.getAdapter().c();
		// The tag is the group's first code plus " ON", for example "11 ON" for value 7.
		rastreador.a("action", com.google.android.gms.d.c_2.a("actionName","WConditions","tagName",condicionPulsada+" ON"));

		
	}
	
	/**
	 * Each branch removes only its own group's codes: value 5 removes 5 to 7, although turning it
	 * on added 5 to 16.
	 */
	public void desactivarCondicion(int valor) {

		ArrayList<Integer> condiciones = this.condiciones.getCondiciones();

		int condicionPulsada = 0;
		
		if (valor == 1) {
			// remove(Integer) removes by value, not by position as remove(int) would, and only the
			// first occurrence, so a duplicated code keeps one copy.
			condiciones.remove(Integer.valueOf(valor));
			condicionPulsada = 1;
		}
		else if (valor == 2) {
			condiciones.remove(Integer.valueOf(2));
			condicionPulsada = 2;
		}	
		else if (valor == 3) {
			condiciones.remove(Integer.valueOf(3));
			condicionPulsada = 3;
		}	
		else if (valor == 4) {
			condiciones.remove(Integer.valueOf(4));
			condicionPulsada = 4;
		}	
		else if (valor == 5) {
			condiciones.remove(Integer.valueOf(5));
			condiciones.remove(Integer.valueOf(6));
			condiciones.remove(Integer.valueOf(7));
			condicionPulsada = 5;
				}	
		else if (valor == 6) {
			condiciones.remove(Integer.valueOf(8));
			condiciones.remove(Integer.valueOf(9));
			condiciones.remove(Integer.valueOf(10));
			condicionPulsada = 8;
			
		}	
		else if (valor == 7) {
			condiciones.remove(Integer.valueOf(11));
			condiciones.remove(Integer.valueOf(12));
			condiciones.remove(Integer.valueOf(13));
			condicionPulsada = 11;
		}	
		else if (valor == 8) {
			condiciones.remove(Integer.valueOf(14));
			condiciones.remove(Integer.valueOf(15));
			condiciones.remove(Integer.valueOf(16));
			condicionPulsada = 14;
		}	
		else if (valor == 9) {
			condiciones.remove(Integer.valueOf(17));
			condiciones.remove(Integer.valueOf(18));
			condiciones.remove(Integer.valueOf(19));
			condicionPulsada = 17;
		}	
		else {
			condiciones.remove(Integer.valueOf(20));
			condiciones.remove(Integer.valueOf(21));
			condiciones.remove(Integer.valueOf(22));
			condicionPulsada = 20;
		}
		

		indicesVisibles.clear();
		mapearIndices(condiciones);
		ConditionsAdapter adaptador = (ConditionsAdapter) listaCondiciones.getAdapter();
		adaptador.setIndicesActivos(indicesVisibles);
		
		listaCondiciones.getAdapter().c();
		// For example, value 8 sends "14 OFF".
		rastreador.a("action", com.google.android.gms.d.c_2.a("actionName","WConditions","tagName",condicionPulsada+" OFF"));

		
	}

	private ArrayList<Integer> getSeleccionados() {
		return seleccionados;
	}
	
	@Override
	protected void attachBaseContext(Context contexto) {
		super.attachBaseContext(Idioma.envolverContexto(contexto));
	}

}
