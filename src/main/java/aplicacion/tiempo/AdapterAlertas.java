/*
 * Binds a list of AlertDetail objects to cards built from the alerta_bloque layout in a
 * RecyclerView. onCreateViewHolder inflates a full-width card and caches its main views in
 * ViewHolder. onBindViewHolder maps the risk level to an icon and label, shows the alert name only
 * in myAlerts mode and formats the start and end times. It hands each optional text to
 * ajustaTextos, which hides the enclosing block when the text is empty. The context is passed
 * through UpdateLocaleContext in the constructor, so strings and dates are resolved through it.
 */
package aplicacion.tiempo;

import alertas.AlertDetail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import utiles.UpdateLocaleContext;

public class AdapterAlertas extends RecyclerView.Adapter<AdapterAlertas.ViewHolder> {

	//estructura fachada para una vista de datos
	public class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView imagen;
		private LinearLayout temp;
		private TextView desc;
		private TextView provincia;
		private TextView riesgo;

		public ViewHolder(View itemView) {
			super(itemView);
			imagen = (ImageView) itemView.findViewById(imagenNivel);
			desc = (TextView) itemView.findViewById(textoFenomeno);
			temp = (LinearLayout) itemView.findViewById(layoutBloqueFenomeno);
			provincia = (TextView) itemView.findViewById(textoProvincia);
			riesgo = (TextView) itemView.findViewById(textoRiesgo);
		}
	}

	/**
	 * The bloque ids name the containers that are hidden with GONE when their text is empty; the
	 * texto ids name the text views inside them.
	 */
	private final static int layoutAlerta = R.layout.alerta_bloque;
	private final static int imagenNivel = R.id.nivel;
	private final static int textoFenomeno = R.id.fenomeno;
	private final static int textoProvincia = R.id.provincia;
	private final static int textoRiesgo = R.id.riesgo;
	private final static int textoInicio = R.id.inicio;
	private final static int layoutBloqueInicio = R.id.bloque_inicio;
	private final static int textoFin = R.id.fin;
	private final static int layoutBloqueFin = R.id.bloque_fin;
	private final static int textoAmbito = R.id.ambito;
	private final static int layoutBloqueAmbito = R.id.bloque_ambito;
	private final static int textoProbabilidad = R.id.probabilidad;
	private final static int layoutBloqueProbabilidad = R.id.bloque_probabilidad;
	private final static int textoComentarios = R.id.comentarios;
	private final static int layoutBloqueComentarios = R.id.bloque_comentarios;
	private final static int layoutBloqueFenomeno = R.id.bloque_fenomeno;
	private ArrayList<AlertDetail> alertas;
	private final Context contexto;
	/**
	 * When true, each card shows the alert's name in the province field; otherwise that field is
	 * INVISIBLE and still keeps its space.
	 */
	private boolean myAlerts;

	//constructor
	public AdapterAlertas(Context contexto, ArrayList<AlertDetail> alertas, boolean myAlerts) {
		this.alertas = alertas;
		this.contexto = UpdateLocaleContext.Transform(contexto);
		this.myAlerts = myAlerts;
	}

	@Override
	public AdapterAlertas.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflating with a null parent drops the root layout params from the XML. The explicit
		// params on the next line make the card fill the width and wrap its content.
		View view = View.inflate(contexto, layoutAlerta, null);

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {
		String texto;
		Resources recursos = contexto.getResources();
		String textoIni;
		AlertDetail detalle = alertas.get(i);
		// Levels 0 to 3 each pick their own vector icon and text. Any other value leaves the image
		// and label as a recycled holder last had them.
		if (detalle.getRiesgo() == 0) {
			viewHolder.imagen.setImageDrawable(VectorDrawableCompat.create(recursos,R.drawable.riesgo_0,null));
			viewHolder.riesgo.setText(recursos.getString(R.string.riesgo0));
		} else if (detalle.getRiesgo() == 1) {
			viewHolder.imagen.setImageDrawable(VectorDrawableCompat.create(recursos,R.drawable.riesgo_1,null));
			viewHolder.riesgo.setText(recursos.getString(R.string.riesgo1));
		} else if (detalle.getRiesgo() == 2) {
			viewHolder.imagen.setImageDrawable(VectorDrawableCompat.create(recursos,R.drawable.riesgo_2,null));
			viewHolder.riesgo.setText(recursos.getString(R.string.riesgo2));
		} else if (detalle.getRiesgo() == 3) {
			viewHolder.imagen.setImageDrawable(VectorDrawableCompat.create(recursos,R.drawable.riesgo_3,null));
			viewHolder.riesgo.setText(recursos.getString(R.string.riesgo3));
		}
		if (myAlerts) {
			viewHolder.provincia.setVisibility(View.VISIBLE);
			viewHolder.provincia.setText(detalle.getNombre());
		} else {
			viewHolder.provincia.setVisibility(View.INVISIBLE);
		}
		texto = detalle.getFenomeno();
		viewHolder.desc.setText(texto);
		// An empty phenomenon hides its whole block with GONE, so it takes no space in the card.
		if (texto.length() > 0) {
			viewHolder.itemView.findViewById(layoutBloqueFenomeno).setVisibility(View.VISIBLE);
			viewHolder.desc.setText(texto);
		} else {
			viewHolder.itemView.findViewById(layoutBloqueFenomeno).setVisibility(View.GONE);
		}
		long tiempoIni = detalle.getInicio();
		long tiempoFin = detalle.getFin();
		// Times are in seconds and are multiplied by 1000 for milliseconds, so 1500000000 becomes
		// 1500000000000. If either time is zero, both the start and end blocks are hidden.
		if (tiempoIni != 0 && tiempoFin != 0) {
			// From API 17, DateUtils formats weekday, date and time using the wrapped context.
			// Older versions use a java.text long-date, short-time format in the default locale.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				textoIni = DateUtils.formatDateTime(UpdateLocaleContext.Transform(contexto), tiempoIni * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
				String textoFinal = DateUtils.formatDateTime(UpdateLocaleContext.Transform(contexto), tiempoFin * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
				ajustaTextos(textoIni, textoInicio, viewHolder.itemView, layoutBloqueInicio);
				ajustaTextos(textoFinal, textoFin, viewHolder.itemView, layoutBloqueFin);
			} else {
				Date date = new Date(tiempoIni * 1000);
				DateFormat formatoFecha = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
				textoIni = formatoFecha.format(date);
				date = new Date(tiempoFin * 1000);
				formatoFecha = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
				String textoFinal = formatoFecha.format(date);
				ajustaTextos(textoIni, textoInicio, viewHolder.itemView, layoutBloqueInicio);
				ajustaTextos(textoFinal, textoFin, viewHolder.itemView, layoutBloqueFin);
			}
		} else {
			viewHolder.itemView.findViewById(layoutBloqueInicio).setVisibility(View.GONE);
			viewHolder.itemView.findViewById(layoutBloqueFin).setVisibility(View.GONE);
		}
		// textoIni is reused for the scope, probability and comment strings. Each goes through
		// ajustaTextos, which calls length() on it.
		textoIni = detalle.getAmbito();
		ajustaTextos(textoIni, textoAmbito, viewHolder.itemView, layoutBloqueAmbito);
		textoIni = detalle.getProbabilidad();
		ajustaTextos(textoIni, textoProbabilidad, viewHolder.itemView, layoutBloqueProbabilidad);
		textoIni = detalle.getComentario();
		ajustaTextos(textoIni, textoComentarios, viewHolder.itemView, layoutBloqueComentarios);
	}

	@Override
	public int getItemCount() {
		return alertas.size();
	}

	/**
	 * Sets the text in the view texto_id and shows the container bloque_id, or hides the container
	 * with GONE when the text is empty. In the empty case the text view keeps whatever text it had
	 * before.
	 */
	private void ajustaTextos(String texto, int texto_id, View view, int bloque_id) {
		if (texto.length() > 0) {
			TextView t = (TextView) view.findViewById(texto_id);
			t.setText(texto);
			view.findViewById(bloque_id).setVisibility(View.VISIBLE);
		} else
			view.findViewById(bloque_id).setVisibility(View.GONE);
	}
}
