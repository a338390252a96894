/*
 * Draws an hourly forecast chart: each Hora becomes a column with hour, gust speed, symbol,
 * temperature, UV index, wind arrow and rain. The constructor copies the hours and scans them for
 * the highest and lowest temperature and the highest rain. desplazaElemento and desplazaLluvia
 * turn these bounds and the first measured heights into pixel-per-unit scales, computed once and
 * reused for every later column, to place the temperature and rain labels vertically.
 * onCreateViewHolder reads the text templates from resources, so they are ready before any bind.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import prediccion.Hora;

import utiles.Configuracion;
import utiles.ListaSimbolos;
import utiles.UpdateLocaleContext;

//adaptador recycler que usa el holder patter
public class AdapterGrafica extends RecyclerView.Adapter<AdapterGrafica.MiViewHolder> {
	private Context context;
	private final ArrayList<Hora> horas;
	/**
	 * These start at opposite extremes, so the first hour sets both temperature bounds.
	 */
	private Double maxTemp = -Double.MAX_VALUE, minTemp = Double.MAX_VALUE;
	/**
	 * Float.MIN_VALUE is the smallest positive float, so with no rain at all the maximum stays at
	 * that tiny positive value.
	 */
	private float maxLluvia = Float.MIN_VALUE;
	private int diaNoche;
	private Context contexto;
	private int ultimoGiro = 0;
	final private Configuracion configuracion;
	private String simboloUV, plantilla_temperatura, plantilla_velocidad, simboloHora;
	private double posMasAlto, posMasAltoLLuvia;
	/**
	 * Stays -1 until a posted runnable reads the measured height of the temperature container.
	 */
	int alturaContenedor = -1;
	/**
	 * -100 marks a scale not yet computed; both scales keep that value if their range is zero.
	 */
	private double proporcion = -100;
	private double proporcionLLuvia = -100;

	class MiViewHolder extends RecyclerView.ViewHolder {
		final TextView textoHora, textoVelocidad, textoIndiceUV, textoTemperatura, textoLluvia;
		final ImageView imagenViento, imagenSimbolo;
		final FrameLayout contenedorLluvia, contenedorTemperatura, separador;
		final RelativeLayout subcontenedor, limitador;

		public MiViewHolder(View itemView) {
			super(itemView);
			textoHora = (TextView) itemView.findViewById(R.id.hora);
			textoVelocidad = (TextView) itemView.findViewById(R.id.velocidad);
			textoIndiceUV = (TextView) itemView.findViewById(R.id.indice_uv);
			textoTemperatura = (TextView) itemView.findViewById(R.id.temperatura);
			textoLluvia = (TextView) itemView.findViewById(R.id.lluvia);
			imagenViento = (ImageView) itemView.findViewById(R.id.viento_simbolo);
			imagenSimbolo = (ImageView) itemView.findViewById(R.id.simbolo);
			contenedorLluvia = (FrameLayout) itemView.findViewById(R.id.glluvia);
			contenedorTemperatura = (FrameLayout) itemView.findViewById(R.id.contenedor_temperatura);
			separador = (FrameLayout) itemView.findViewById(R.id.separador);
			subcontenedor = (RelativeLayout) itemView.findViewById(R.id.subcontenedor);
			limitador = (RelativeLayout) itemView.findViewById(R.id.limitador);
		}
	}

	/**
	 * Constructor del adaptador de gráfica horaria
	 *
	 * @param horas     vector de objetos Hora
	 * @param diaNoche  indicador de día o de noche
	 * @param contexto1 el contexto de la activity
	 */
	public AdapterGrafica(ArrayList<Hora> horas, int diaNoche, Context contexto1) {
		contexto = contexto1;
		this.horas = new ArrayList<>();
		this.horas.addAll(horas);
		this.diaNoche = diaNoche;
		configuracion = Configuracion.getInstancia(contexto);
		for (Hora hora : this.horas) {
			if (hora.getTemperatura() > maxTemp) maxTemp = hora.getTemperatura();
			if (hora.getTemperatura() < minTemp) minTemp = hora.getTemperatura();
			if (hora.getLluvia() > 0 && hora.getLluvia() > maxLluvia)
				maxLluvia = hora.getLluvia();
		}
	}

	private Hora getItem(int i) {
		return horas.get(i);
	}

	@Override
	public MiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		context = parent.getContext();
		Resources recursos = context.getResources();
		// Temperature units 0 and 1 use the degree sign, any other unit uses K.
		if (configuracion.getUnidadTemperatura() < 2)
			plantilla_temperatura = "%1$d\u00B0";
		else plantilla_temperatura = "%1$dK";
		plantilla_velocidad = recursos.getStringArray(R.array.velocidad_simbolo)[configuracion.getUnidadVelocidad()];
		simboloUV = "UV";
		simboloHora = recursos.getString(R.string.h);
		View view = LayoutInflater.from(context).inflate(R.layout.grafica_hora, parent, false);
		return new MiViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MiViewHolder holder, int posicion) {
		final Hora datos = getItem(posicion);
		String aux;

//finaliza linea para separar un día de otro
		if (posicion + 1 < getItemCount() && getItem(posicion + 1).getPosHora() == 0)
			holder.separador.setVisibility(View.VISIBLE);
		else holder.separador.setVisibility(View.GONE);

//textos de las horas
		boolean formato_hora_24 = UpdateLocaleContext.getInstancia(contexto).getFormatoHora();
		aux = datos.getHora(true, formato_hora_24);
		if (formato_hora_24) aux = String.format(simboloHora, aux);

		holder.textoHora.setText(aux);
// velocidad del viento
		holder.textoVelocidad.setText(String.format(plantilla_velocidad, configuracion.convertirVelocidad(datos.getRachas())));

		holder.imagenSimbolo.setImageResource(datos.getRecursoSimboloColor());
		holder.textoTemperatura.setText(String.format(plantilla_temperatura, configuracion.convertirTemperatura(datos.getTemperatura())));
		// The rounded UV index shows nothing below 6. For 6 to 7 it uses the first colour, for 8
		// to 10 the second, and from 11 up it reads "UV 11+". For example, 7.4 rounds to 7 and
		// shows "UV 7".
		int uv = (int) Math.round(datos.getUvDespejado());
		if (uv < 6) holder.textoIndiceUV.setText("");
		else {
			if (uv < 11) holder.textoIndiceUV.setText(simboloUV + " " + uv);
			else holder.textoIndiceUV.setText(simboloUV + " 11+");
			if (uv >= 6 && uv <= 7)
				holder.textoIndiceUV.setTextColor(Color.parseColor("#EEA000"));
			else if (uv > 7 && uv <= 10)
				holder.textoIndiceUV.setTextColor(Color.parseColor("#DF0024"));
			else holder.textoIndiceUV.setTextColor(Color.parseColor("#C578A9"));
		}

		// Before the container is measured, each bind posts a 50 ms delayed runnable that stores
		// the height and then places the label. Later binds place it at once.
		if (alturaContenedor == -1) {
			Handler handler = new Handler();
// espera a que el contenedor este medido
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					alturaContenedor = holder.contenedorTemperatura.getMeasuredHeight();
					desplazaElemento(holder.subcontenedor, holder.textoTemperatura, datos);
				}
			}, 50);
		} else desplazaElemento(holder.subcontenedor, holder.textoTemperatura, datos);

		holder.imagenViento.setImageResource(ListaSimbolos.getInstancia().getSimboloViento(datos.getSimboloViento()));

		// The arrow ends rotated ((symbol % 8) - 1) * 45 degrees, so symbol 3 gives 90 and symbol
		// 8 gives -45. ultimoGiro keeps that step for the next bind.
		holder.imagenViento.setRotation(ultimoGiro * -45);
		int nuevaRotacion = (datos.getSimboloViento() % 8) - 1;
		holder.imagenViento.setRotation(nuevaRotacion * 45);
		ultimoGiro = nuevaRotacion;

		if (datos.getLluvia() != 0) {
			holder.textoLluvia.setVisibility(View.VISIBLE);
			double lluvia = configuracion.convertirPrecipitacion(datos.getLluvia());
			// Converted rain below 10 is shown as a decimal; 10 or more is truncated to an
			// integer, so 12.7 shows 12.
			if (lluvia < 10) holder.textoLluvia.setText(String.valueOf(lluvia));
			else holder.textoLluvia.setText(String.valueOf((int) lluvia));
			holder.contenedorLluvia.setVisibility(View.VISIBLE);
			// posMasAltoLLuvia stays 0 until the rain scale is computed, so binds before then
			// delay placement by 50 ms to let the views be measured.
			if (posMasAltoLLuvia == 0) {
				Handler handler = new Handler();
// espera a que el contenedor este medido
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						desplazaLluvia(holder.limitador, holder.textoLluvia, datos.getLluvia());
					}
				}, 50);
			} else desplazaLluvia(holder.limitador, holder.textoLluvia, datos.getLluvia());
		} else {
			holder.textoLluvia.setVisibility(View.GONE);
			holder.contenedorLluvia.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Usable height is the container height minus the block and label heights; the scale is that
	 * height divided by the temperature range. The padding is (max - t) * scale, so the warmest
	 * hour sits at the top. With 200 px usable, a range of 10 to 20 gives 20 px per degree, and 15
	 * degrees gets 100 px of padding. With all temperatures equal, the column is padded by half
	 * the container height.
	 */
	private int desplazaElemento(View layout, TextView texto, Hora datos) {
		if (proporcion == -100) {
			int espacio_util = alturaContenedor - layout.getMeasuredHeight() - texto.getMeasuredHeight();
			double rango_temperaturas = maxTemp - minTemp;
			if (rango_temperaturas != 0) {
				proporcion = espacio_util / rango_temperaturas; //altura del pixel/altura temperatura
				posMasAlto = (maxTemp * proporcion);
			}
		}
		int desplaza = (proporcion != -100) ? (int) (((proporcion * datos.getTemperatura()) - posMasAlto) * -1) : alturaContenedor / 2;
		ViewGroup parent = (ViewGroup) layout.getParent();
		parent.setPadding(0, desplaza, 0, 0);
		return desplaza;
	}

	@Override
	public int getItemCount() {
		return horas.size();
	}

	/**
	 * The scale is the limiter's height minus the label's height, divided by the highest rain. The
	 * padding is (max - rain) * scale, so the heaviest hour sits at the top. With 100 px usable
	 * and a maximum of 5, rain of 2 gets 60 px. Without a scale, the label is padded by half the
	 * limiter height.
	 */
	private void desplazaLluvia(View barra1, View barra2, float lluvia) {
		if (proporcionLLuvia == -100) {
			int espacio_util = barra1.getMeasuredHeight() - barra2.getMeasuredHeight();
			double rango_lluvias = maxLluvia;
			if (rango_lluvias != 0) {
				proporcionLLuvia = espacio_util / rango_lluvias; //altura del pixel/altura lluvia
				posMasAltoLLuvia = (maxLluvia * proporcionLLuvia);
			}
		}
		if (proporcionLLuvia != -100)
			barra2.setPadding(0, (int) (((proporcionLLuvia * lluvia) - posMasAltoLLuvia) * -1), 0, 0);
		else barra2.setPadding(0, barra1.getMeasuredHeight() / 2, 0, 0);
	}
}
