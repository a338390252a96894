/*
 * Draws the day headers for the hourly chart: each item shows a date string and gets a minimum
 * width proportional to that day's number of hours. fechas and numeroHoras are parallel lists read
 * by the same position, and the item count follows fechas.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import utiles.Util;

public class AdapterGraficaDias extends RecyclerView.Adapter<AdapterGraficaDias.MiViewHolder> {
	private Context contexto;
	private ArrayList<String> fechas;
	private ArrayList<Integer> numeroHoras;

	class MiViewHolder extends RecyclerView.ViewHolder {
		final TextView textoFecha;

		public MiViewHolder(View itemView) {
			super(itemView);
			textoFecha = (TextView) itemView.findViewById(R.id.texto_fecha);
		}
	}

	/**
	 * Constructor del adaptador de los días de la gráfica
	 */
	public AdapterGraficaDias(ArrayList<String> fechas, ArrayList<Integer> numeroHoras, Context contexto) {
		this.contexto = contexto;
		this.fechas = fechas;
		this.numeroHoras = numeroHoras;
	}

	@Override
	public AdapterGraficaDias.MiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.elemento_grafica, parent, false);
		return new AdapterGraficaDias.MiViewHolder(view);
	}

	/**
	 * Muestra la fecha y ajusta la anchura mínima según el número de horas del día
	 */
	@Override
	public void onBindViewHolder(AdapterGraficaDias.MiViewHolder holder, int posicion) {
		Resources recursos = contexto.getResources();

		holder.textoFecha.setText(fechas.get(posicion));

		// Phones use 45 dp per hour, rounded to whole pixels before multiplying; tablets use 60 dp
		// per hour, truncated after multiplying. With density 2 and 5 hours, a phone gets 450 px
		// and a tablet 600 px.
		if (!Util.isTablet(contexto)) {
			float densidad = recursos.getDisplayMetrics().density * 45;
			holder.itemView.setMinimumWidth(numeroHoras.get(posicion) * Math.round(densidad));
		} else {
			float densidad = 60 * recursos.getDisplayMetrics().density;
			holder.itemView.setMinimumWidth((int) (numeroHoras.get(posicion) * densidad));
		}
		holder.itemView.getWidth();
	}

	@Override
	public int getItemCount() {
		return fechas.size();
	}

}
