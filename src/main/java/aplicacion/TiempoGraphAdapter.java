package aplicacion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import aplicacion.tiempo.R;

import config.UnitFormatter;

import forecast.DayForecast;

import java.util.ArrayList;

import utiles.TiempoGraph;

/**
 * Adapter para pintar todas las gráficas
 */
public class TiempoGraphAdapter extends RecyclerView.Adapter<TiempoGraphAdapter.GraficaViewHolder> {

	/**
	 * All lists are parallel and indexed by adapter position, and they must be at least as long as
	 * puntosMaximos, which sets the item count.
	 */
	private final UnitFormatter unidades;
	// Desplazamiento horizontal del centro de cada gráfica
	private final int desplazamientoX;
	// Los datos a pintar
	private ArrayList<DayForecast> previsiones;
	private ArrayList<Integer> puntosMaximos;
	private ArrayList<Integer> puntosMinimos;
	private ArrayList<Double> posicionesLluvia;
	private final Resources recursos;
	// "EEE " seguido del formato corto de fecha
	private final String formatoFecha;
	// Ancho que se establece como layoutwidth para las vistas
	private int anchoElemento;


	public TiempoGraphAdapter(
			ArrayList<Integer> puntosMax, ArrayList<Integer> puntosMin,
			ArrayList<Double> posicionesLluvia, int desplazamientoX , Context contexto, ArrayList<DayForecast> previsiones, int anchoElemento) {

		unidades = UnitFormatter.getInstance(contexto);

		this.puntosMaximos = puntosMax;
		this.puntosMinimos = puntosMin;
		this.posicionesLluvia = posicionesLluvia;

		this.desplazamientoX = desplazamientoX;
		this.previsiones = previsiones;

		recursos = contexto.getResources();
		String tmp = recursos.getString(R.string.fecha_short);;
		// Day label pattern. In onBindViewHolder its spaces become line breaks, so each word is on
		// its own line.
		formatoFecha = "EEE " + tmp;

		this.anchoElemento = anchoElemento;
	}

	class GraficaViewHolder extends RecyclerView.ViewHolder {
		// Gráfica principal
		final TiempoGraph grafica;
		final TextView dia;
		final ImageView icono;
		final TextView lluvia;
		final TextView porcentajeLluvia;
		final View frameLluvia;

		public GraficaViewHolder(View v) {
			super(v);
			grafica = (TiempoGraph) v.findViewById(R.id.grafica_elemento);
			dia = (TextView) v.findViewById(R.id.dia);
			icono = (ImageView) v.findViewById(R.id.appCompatImageView9);
			lluvia = (TextView) v.findViewById(R.id.lluvia);
			porcentajeLluvia = (TextView) v.findViewById(R.id.lluvia_pocentaje);
			frameLluvia = v.findViewById(R.id.frame_lluvia);

		}
	}

	@Override
	public GraficaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// create a new view
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.graph_element, parent, false);

		// set the view's width
		if (anchoElemento > 0) {
			// Only tablets pass a positive width. Otherwise the width from graph_element is kept.
			v.getLayoutParams().width = anchoElemento;
		}


		return new GraficaViewHolder(v);
	}

	@Override
	public void onBindViewHolder(GraficaViewHolder holder, int position) {

		int specWidth = View.MeasureSpec.EXACTLY;

		// Medimos la gráfica
		holder.grafica.measure(specWidth, specWidth);


		ArrayList<Integer> puntos = new ArrayList<Integer>();
		DayForecast dia = previsiones.get(position);

		//ESTABLECEMOS PUNTOS MÁXIMO Y MÍNIMO DE LA GRÁFICA
		puntos.add(puntosMaximos.get(position));
		puntos.add(puntosMinimos.get(position));


		holder.grafica.setPuntos(puntos);
		holder.grafica.setMax(unidades.formatTemperatureGusts(dia.getMaxTemp()));
		holder.grafica.setMin(unidades.formatTemperatureGusts(dia.getMinTemp()));

		//ESTABLECEMOS LOS COLORES DE CADA PUNTO DE TEMPERATURA
		ArrayList<Integer> colores = new ArrayList<>();

		// Colour order matches the point order: the first for the maximum, the second for the
		// minimum.
		colores.add(Color.parseColor("#f16561"));
		colores.add(Color.parseColor("#5390f4"));

		holder.grafica.setColors(colores);

		holder.itemView.setTag(position);

		//CARGAMOS EL ICONO DE TIEMPO
		holder.icono.setImageResource(dia.getIconResource());

		// Formateamos la fecha para sustituir espacios por \n
		String nombreDia = position == 0 ? recursos.getString(R.string.hoy) + "\n" :
				dia.formatWithPattern(formatoFecha);
		// Position 0 shows the "hoy" string instead of a date.
		nombreDia = nombreDia.replace(" ", "\n");

		holder.dia.setText(nombreDia);

		// The rain row is shown only for positive precipitation. The top margin is the precomputed
		// value truncated toward zero.
		if (dia.getPrecipitation() > 0) {
			holder.lluvia.setText(unidades.formatRain(dia.getPrecipitation()));
			holder.porcentajeLluvia.setText(unidades.formatPercentage(dia.getPrecipitationProbability()));
			holder.porcentajeLluvia.setVisibility(View.VISIBLE);
			holder.lluvia.setVisibility(View.VISIBLE);

			// Colocamos el padding
			ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.frameLluvia.getLayoutParams();
			layoutParams.topMargin = posicionesLluvia.get(position).intValue();


			holder.frameLluvia.setVisibility(View.VISIBLE);
		} else {
			holder.lluvia.setVisibility(View.INVISIBLE);
			holder.porcentajeLluvia.setVisibility(View.INVISIBLE);
			holder.frameLluvia.setVisibility(View.GONE);
		}


		//PUNTOS DEL DÍA ANTERIOR
		ArrayList<Integer> puntosAnterior = new ArrayList<>();

		//SI ES EL POSITION 0 NO TIENE PUNTOS ANTERIORES
		if (position != 0) {
			// An empty neighbour list marks the first or last day.
			puntosAnterior.add(puntosMaximos.get(position - 1));
			puntosAnterior.add(puntosMinimos.get(position - 1));
		}

		holder.grafica.setPuntosAnterior(puntosAnterior);


		//PUNTOS DEL DÍA SIGUIENTE
		ArrayList<Integer> puntosSiguiente = new ArrayList<>();

		//EL ÚLTIMO NO TIENE PUNTOS SIGUIENTES
		if (position != this.getItemCount()-1) {
			puntosSiguiente.add(puntosMaximos.get(position+1));
			puntosSiguiente.add(puntosMinimos.get(position+1));
		}

		holder.grafica.setPuntosSiguiente(puntosSiguiente);

		// Indica el centro horizontal para calcular algunos márgenes
		holder.grafica.setCentroX(this.desplazamientoX);

		holder.grafica.invalidate();
	}

	// Devolvemos el número de elementos de la previsión
	@Override
	public int getItemCount() {
		// The count comes from puntosMaximos, so previsiones and the other lists must not be
		// shorter.
		return puntosMaximos.size();
	}

}
