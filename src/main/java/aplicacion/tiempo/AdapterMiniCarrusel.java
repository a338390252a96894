/*
 * Turns a list of hourly forecasts into a compact carousel in which each cell shows temperature,
 * weather symbol and hour. The adapter keeps its own copy of the hours, converts temperatures
 * through Configuracion and formats the hour with UpdateLocaleContext. The text color is applied
 * only when a holder is created, so a color set through setColor or addHorasAndColor reaches only
 * holders created afterwards, and no mutator notifies the RecyclerView.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import prediccion.Hora;

import utiles.Configuracion;
import utiles.UpdateLocaleContext;

public class AdapterMiniCarrusel extends RecyclerView.Adapter<AdapterMiniCarrusel.MiViewHolder> {

    public class MiViewHolder extends RecyclerView.ViewHolder {
        final TextView temperaturaView;
        final TextView horaView;
        final ImageView simboloView;

        public MiViewHolder(View v) {
            super(v);
            this.temperaturaView = (TextView) v.findViewById(R.id.temperatura);
            this.horaView = (TextView) v.findViewById(R.id.hora);
            this.simboloView = (ImageView) v.findViewById(R.id.simbolo);
            // Reads the adapter's color only at construction; binding never recolors the text.
            this.temperaturaView.setTextColor(color);
            this.horaView.setTextColor(color);
        }
    }

    private ArrayList<Object> horas = new ArrayList<>();
    private Configuracion conf;
    private int color;
    private String platilla_temperatura;
    private Context contexto;

    public AdapterMiniCarrusel(ArrayList<Object> horas, int color, Context contexto) {
        super();
        this.contexto = contexto;
        // Copied into the adapter's own list, so later changes to the caller's list are not seen.
        this.horas.addAll(horas);
        this.color = color;
        conf = Configuracion.getInstancia(this.contexto);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void clear() {
        this.horas.clear();
    }

    public void addHorasAndColor(ArrayList<Hora> horas, int color) {
        this.horas.clear();
        this.horas.addAll(horas);
        this.color = color;
    }

    @Override
    public MiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context mi_contexto = parent.getContext();

        // The template is picked here, before any bind uses it: unit values below 2 get a degree
        // sign and the others a K suffix, so 21 formats as "21°" or "21K".
        if (conf.getUnidadTemperatura() < 2) {
            platilla_temperatura = "%1$d°";
        } else {
            platilla_temperatura = "%1$dK";
        }

        View v = LayoutInflater.from(mi_contexto)
                .inflate(R.layout.elemento_mini_carrusel, parent, false);

        return new MiViewHolder(v);
    }

    private Hora getItem(int pos) {
        // Every element must be a Hora, or this cast fails.
        return (Hora) horas.get(pos);
    }

    @Override
    public void onBindViewHolder(MiViewHolder holder, int position) {
        Hora h = getItem(position);

        // Converted to the configured unit before being formatted with the template chosen in
        // onCreateViewHolder.
        int tem = conf.convertirTemperatura(h.getTemperatura());
        holder.temperaturaView.setText(String.format(platilla_temperatura, tem));

        holder.simboloView.setImageResource(h.getRecursoSimboloLineal());

        UpdateLocaleContext con = UpdateLocaleContext.getInstancia(contexto);
        holder.horaView.setText(h.getHora(false, con.getFormatoHora()));
    }

    @Override
    public int getItemCount() {
        return horas.size();
    }
}
