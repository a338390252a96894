/*
 * Feeds a RecyclerView with a mixed list of hourly forecast rows, date headers, sunrise/sunset
 * rows and moon rows. getItemViewType picks a view type from each item's runtime class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends each item to one of
 * the crea* methods to fill its holder. Unit symbols and format templates are read once in the
 * constructor from Configuracion and resources. Tapping an hourly row slides its detail panel open
 * or shut. posicionDesplegada keeps at most one row open at a time, the LinearLayoutManager
 * locates the previously open row, and bloqueoClick ignores taps until the running animation ends.
 */
package aplicacion.tiempo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import prediccion.CatalogoLocalidades;
import prediccion.Hora;
import prediccion.Localidad;

import utiles.Configuracion;
import utiles.ListaSimbolos;
import utiles.UpdateLocaleContext;
import utiles.Util;

/**
 * Item view types come from getItemViewType; onCreateViewHolder compares them with the literals 0,
 * 1 and 3, so those literals must stay in step with these constants.
 */
public class AdapterHora extends RecyclerView.Adapter<AdapterHora.MiViewHolder> {

    private static final int TIPO_HORA = 0;
    private static final int TIPO_SALIDAS_PUESTAS = 1;
    private static final int TIPO_FECHA = 2;
    private static final int TIPO_LUNA = 3;


    /**
     * Label appended to the converted pressure, chosen in the constructor from the pressure unit
     * setting and the interface language.
     */
    private final String unidadPresion;
    /**
     * Either a degree or a Kelvin format for an integer temperature, shared by the temperature,
     * feels-like and dew-point texts.
     */
    private final String plantilla_temperatura;
    private final String plantilla_Fecha;
    private final Configuracion configuracion;
    private final String simboloLLuvia;
    private final int unidadTemperatura;
    private final String simbolo_velocidad;
    private final String si;
    private final String no;
    private final String hora_plantilla;
    private final String simboloLongitud;
    private final Context contexto;
    private ArrayList<Object> objetos;
    private int idLocalidad;
    private final LinearLayoutManager layoutManager;
    private boolean is24Hours;
    /**
     * Adapter position of the hourly row whose detail panel is open, or -1 when none is open.
     */
    private int posicionDesplegada = -1;
    /**
     * Wind direction index of the hourly row bound most recently.
     */
    private int ultimoGiro = 0;
    /**
     * Rotation, 0 or 180, given to the moon symbol bound most recently.
     */
    private int giroLuna = 0;
    /**
     * Set when a row starts expanding or collapsing and cleared when the animation ends, so a
     * second tap cannot start an overlapping animation.
     */
    private boolean bloqueoClick = false;

    public AdapterHora(Context contexto, LinearLayoutManager layoutManager, ArrayList<Object> objetos, int idLocalidad) {
        Resources recursos = contexto.getResources();
        unidadTemperatura = Configuracion.getInstancia(contexto).getUnidadTemperatura();
        // Units 0 and 1 get a degree sign; any higher unit gets a "K" suffix, and ViewHolderHora
        // also shrinks the temperature text when the unit is 2.
        if (unidadTemperatura < 2) {
            plantilla_temperatura = "%1$d°";
        } else {
            plantilla_temperatura = "%1$dK";
        }
        this.idLocalidad = idLocalidad;
        plantilla_Fecha = recursos.getString(R.string.fecha);
        this.configuracion = Configuracion.getInstancia(contexto);
        // The unit settings are used directly as indices into the symbol arrays, so each setting
        // must stay within the length of its resource array.
        int indiceUno = this.configuracion.getUnidadPrecipitacion();
        this.simboloLLuvia = recursos.getStringArray(R.array.lluvia_simbolo)[indiceUno];
        int indiceDuo = this.configuracion.getUnidadVelocidad();
        this.simbolo_velocidad = recursos.getStringArray(R.array.velocidad_simbolo)[indiceDuo];
        int indiceTria = this.configuracion.getUnidadLongitud();
        this.simboloLongitud = recursos.getStringArray(R.array.longitud_simbolo)[indiceTria];
        this.si = recursos.getString(R.string.si);
        this.no = recursos.getString(R.string.no);
        this.hora_plantilla = recursos.getString(R.string.h);
        this.contexto = contexto;
        UpdateLocaleContext lc = UpdateLocaleContext.getInstancia(this.contexto);
        this.is24Hours = lc.getFormatoHora();
        this.objetos = objetos;
        this.layoutManager = layoutManager;

        // Maps the stored unit to an internal code. Setting 0 means "mb" for the languages es, gl,
        // ca and eu and "hPa" for any other language. Settings 1 to 3 give mmHg, inHg and kPa. Any
        // other setting leaves -1, which the second switch turns into "hPa".
        int presionBarometrica = -1;
        String idioma = configuracion.getIdioma();
        switch (configuracion.getUnidadPresion()) {
            case 0:
                if (idioma.equals("es") || idioma.equals("gl") || idioma.equals("ca") || idioma.equals("eu")) {
                    presionBarometrica = 1;
                } else {
                    presionBarometrica = 0;
                }
                break;
            case 1:
                presionBarometrica = 2;
                break;
            case 2:
                presionBarometrica = 3;
                break;
            case 3:
                presionBarometrica = 4;
        }

        switch (presionBarometrica) {
            case 1:
                unidadPresion = "mb";
                break;
            case 2:
                unidadPresion = "mmHg";
                break;
            case 3:
                unidadPresion = "inHg";
                break;
            case 4:
                unidadPresion = "kPa";
                break;
            default:
                unidadPresion = "hPa";

        }
    }

    /**
     * Swaps in a new item list and location, then rebinds every row through notifyDataSetChanged.
     * The location id is also what creaLunas uses to read the latitude.
     */
    public void setObjetos(ArrayList<Object> objetos, int idLocalidad){
        this.objetos = objetos;
        this.idLocalidad = idLocalidad;
        notifyDataSetChanged();
    }

    public int getIdLocalidad(){
        return idLocalidad;
    }

    @Override
    public MiViewHolder onCreateViewHolder(ViewGroup padre, int tipo) {
        MiViewHolder mVH;
        final View vista;

        if (tipo == 0) {
            vista = LayoutInflater.from(padre.getContext()).inflate(R.layout.prediccion_hora, padre, false);
            mVH = new ViewHolderHora(vista);
            // Rows start collapsed. The null check lets a layout without the detail panel inflate,
            // and creaHora then gives such rows no click listener.
            if(vista.findViewById(R.id.invisible) != null) {
                vista.findViewById(R.id.invisible).setVisibility(View.GONE);
            }
        } else if (tipo == 1) {
            vista = LayoutInflater.from(padre.getContext()).inflate(R.layout.salidas_puestas, padre, false);
            mVH = new ViewHolderSalidasPuestas(vista);
        } else if (tipo == 3) {
            vista = LayoutInflater.from(padre.getContext()).inflate(R.layout.prediccion_hora_lunar, padre, false);
            mVH = new ViewHolderLunas(vista);
        } else {
            vista = LayoutInflater.from(padre.getContext()).inflate(R.layout.cabecera_horas, padre, false);
            mVH = new ViewHolderFecha(vista);
        }
        return mVH;
    }

    @Override
    public void onBindViewHolder(MiViewHolder viewHolder, int posicion) {
        RecyclerView.ViewHolder holder;
        if (getItem(posicion) instanceof Hora) {
            holder = viewHolder;
            creaHora((ViewHolderHora) holder, posicion);
        } else if(getItem(posicion) instanceof ObjetoSalidaPuesta){
            holder = viewHolder;
            creaSalidasPuestas((ViewHolderSalidasPuestas) holder, posicion);
        } else if (getItem(posicion) instanceof TiempoActivity.FechaStruct){
            holder = viewHolder;
            creaFechas((ViewHolderFecha) holder, posicion);
        } else if (getItem(posicion) instanceof ObjetoLuna){
            holder = viewHolder;
            creaLunas((ViewHolderLunas) holder, posicion);
        }
    }

    private Object getItem(int position) {
        return objetos.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Hora maps to 0, FechaStruct to 2, ObjetoLuna to 3, and every other class to 1
        // (sunrise/sunset).
        return  getItem(position) instanceof Hora ? TIPO_HORA : getItem(position) instanceof TiempoActivity.FechaStruct ? TIPO_FECHA : getItem(position) instanceof ObjetoLuna ? TIPO_LUNA: TIPO_SALIDAS_PUESTAS;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter may be created before its data exists.
        return objetos != null ? objetos.size() : 0;
    }


    /**
     * Holds one sunrise or sunset row: its time text, its icon and the whole row view, which is
     * tinted by position.
     */
    private class ViewHolderSalidasPuestas extends MiViewHolder {
        final TextView textoHora;
        final ImageView icono;
        final View fila;

        public ViewHolderSalidasPuestas(View vista) {
            super(vista);
            textoHora = (TextView)vista.findViewById(R.id.hora);
            icono = (ImageView)vista.findViewById(R.id.imageView16);
            fila = vista;
        }
    }


    /**
     * Holds a date header showing the weekday, or today/tomorrow, and the day with its month.
     */
    private class ViewHolderFecha extends MiViewHolder {
        final TextView textoDiaSemana;
        final TextView textoFecha;


        public ViewHolderFecha(View vista) {
            super(vista);
            textoDiaSemana = (TextView) vista.findViewById(R.id.dia_semana_sticky);
            textoFecha = (TextView) vista.findViewById(R.id.fecha_sticky);
        }
    }

    /**
     * Holds the views of a moon row: rise and set times, illuminated percentage, phase symbol and
     * phase name.
     */
    private class ViewHolderLunas extends MiViewHolder {
        final TextView textoSalida;
        final TextView textoPuesta;
        final TextView textoIluminada;
        final ImageView simboloLuna;
        final TextView textoFase;

        public ViewHolderLunas(View vista) {
            super(vista);
            textoSalida = (TextView) vista.findViewById(R.id.salida);
            textoPuesta = (TextView) vista.findViewById(R.id.puesta);
            textoIluminada = (TextView) vista.findViewById(R.id.iluminada);
            simboloLuna = (ImageView) vista.findViewById(R.id.simbolo);
            textoFase = (TextView) vista.findViewById(R.id.fase_lunar);
        }
    }
    /**
     * Caches every view of an hourly row so binding needs no repeated lookups, apart from the
     * visible and invisible panels, which creaHora and the click code still look up by id.
     */
    class ViewHolderHora extends MiViewHolder {
        final TextView textoHora;
        final ImageView imagenSimbolo;
        final TextView textoTemperatura;
        final TextView textoSensacion;
        final TextView textoViento;
        final TextView textoPrecipitacion;
        final TextView textoPresion;
        final TextView textoHumedad;
        final TextView textoCotaNieve;
        final TextView textoNubosidad;
        final TextView textoNiebla;
        final ImageView imagenVientoSimbolo;
        final TextView textoVientoMedio;
        final TextView textoVientoRacha;
        final TextView textoUvDespejado;
        final TextView textoPuntoRocio;
        final TextView textoDireccionViento;
        final View vista;

        /**
         * Adapter position of the last bind, set by creaHora; -1 until the first bind.
         */
        int posicion = -1;

        public ViewHolderHora(View vista) {
            super(vista);
            this.textoHora = (TextView) vista.findViewById(R.id.hora);
            imagenSimbolo = (ImageView) vista.findViewById(R.id.simbolo);
            textoTemperatura = (TextView) vista.findViewById(R.id.temperatura);
            textoSensacion = (TextView) vista.findViewById(R.id.sensacion);
            textoViento = (TextView) vista.findViewById(R.id.viento);
            textoPrecipitacion = (TextView) vista.findViewById(R.id.precipitacion);
            textoPresion = (TextView) vista.findViewById(R.id.presion);
            textoHumedad = (TextView) vista.findViewById(R.id.humedad);
            textoCotaNieve = (TextView) vista.findViewById(R.id.cota_nieve);
            textoNubosidad = (TextView) vista.findViewById(R.id.nubosidad);
            textoNiebla = (TextView) vista.findViewById(R.id.niebla);
            imagenVientoSimbolo = (ImageView) vista.findViewById(R.id.viento_simbolo);
            textoVientoMedio = (TextView) vista.findViewById(R.id.viento_medio);
            textoVientoRacha = (TextView) vista.findViewById(R.id.viento_racha);
            textoUvDespejado = (TextView) vista.findViewById(R.id.uv_despejado);
            textoPuntoRocio = (TextView) vista.findViewById(R.id.p_rocio);
            textoDireccionViento = (TextView) vista.findViewById(R.id.direccionviento);
            if (unidadTemperatura == 2) {
                textoTemperatura.setTextSize(14);
            }
            this.vista = vista;
        }

        public void setPosicion(int posicion) {
            this.posicion = posicion;
        }

    }

    class MiViewHolder extends RecyclerView.ViewHolder {

        public MiViewHolder(View vistaLlena) {
            super(vistaLlena);
        }

    }

    /**
     * Row parity picks the background: even rows are white and odd rows grey, matching the stripes
     * of the hourly rows. The puesta flag picks the sundown icon, otherwise the sunrise icon.
     */
    private void creaSalidasPuestas(ViewHolderSalidasPuestas holder, int position){
        ObjetoSalidaPuesta salidaPuesta = (ObjetoSalidaPuesta) getItem(position);
        holder.textoHora.setText(Util.formatearHora(salidaPuesta.hora, contexto));
        if(position %2 == 0){
            holder.fila.setBackgroundColor(Color.WHITE);
        } else {
            holder.fila.setBackgroundColor(Color.parseColor("#DEDEDE"));
        }

        if(salidaPuesta.puesta){
            holder.icono.setImageDrawable(VectorDrawableCompat.create(contexto.getResources(), R.drawable.sundown, null));
        } else {
            holder.icono.setImageDrawable(VectorDrawableCompat.create(contexto.getResources(), R.drawable.sunrise, null));
        }
    }

    /**
     * diasDesdeHoy 0 shows the "today" string and 1 the "tomorrow" string. Any other value
     * capitalises the locale's weekday name at index diaSemana. The date line formats the day with
     * the upper-cased month name at index mes.
     */
    private void creaFechas(ViewHolderFecha holder, int position) {
        TiempoActivity.FechaStruct f = (TiempoActivity.FechaStruct) getItem(position);
        int tipoCabecera = f.diasDesdeHoy;

        UpdateLocaleContext locale = UpdateLocaleContext.getInstancia(contexto);

        switch (tipoCabecera) {
            case 0:
                holder.textoDiaSemana.setText(contexto.getResources().getString(R.string.hoy));
                break;
            case 1:
                holder.textoDiaSemana.setText(contexto.getResources().getString(R.string.manana));
                break;
            default:
                holder.textoDiaSemana.setText(Util.capitalize(locale.getDiasSemana()[f.diaSemana]));
                break;
        }
        holder.textoFecha.setText(String.format(plantilla_Fecha, f.dia, locale.getMesesAnio()[f.mes].toUpperCase()));
    }

    /**
     * The illuminated value is a double, so it is printed with its decimal part before the percent
     * sign, for example 45.0 gives "45.0%".
     */
    private void creaLunas(ViewHolderLunas holder, int position) {
        ObjetoLuna objetoLuna = (ObjetoLuna) getItem(position);

        holder.textoIluminada.setText(objetoLuna.iluminada + "%");

        int indice = objetoLuna.simbolo;

        VectorDrawableCompat drawable = VectorDrawableCompat.create(contexto.getResources(), ListaSimbolos.getInstancia().getSimboloLuna(indice), null);

        holder.simboloLuna.setImageDrawable(drawable);
        // Holders are recycled, so the rotation is reset first; otherwise a row reused from a
        // symbol above 15 would keep its 180 degree turn.
        holder.simboloLuna.setRotation(0);
        if (indice > 15) {
            holder.simboloLuna.setRotation(180);
            giroLuna = 180;
        } else {
            giroLuna = 0;
        }

        holder.textoSalida.setText(objetoLuna.salida);
        holder.textoPuesta.setText(objetoLuna.puesta);

        CatalogoLocalidades catalogo = CatalogoLocalidades.getInstancia(contexto);
        Localidad localidad = catalogo.getById(idLocalidad);
        // Indices 0, 1, 27 and 28 give new moon, and 13 to 15 give full moon. Indices 2 to 12 read
        // as creciente at a latitude above 0 and menguante otherwise; all remaining indices get
        // the reverse. Example: index 20 at latitude -33 takes the last branch and shows
        // creciente. A latitude of exactly 0 follows the "otherwise" side.
        if (indice == 0 ||
                indice == 1 ||
                indice == 27 ||
                indice == 28) {
            holder.textoFase.setText(R.string.luna_nueva);
        } else if (indice == 13 ||
                indice == 14 ||
                indice == 15) {
            holder.textoFase.setText(R.string.luna_llena);
        } else if (indice >= 2 &&
                indice < 13) {
            if (localidad.getLatitud() > 0) {
                holder.textoFase.setText(R.string.creciente);
            } else {
                holder.textoFase.setText(R.string.menguante);
            }
        } else {
            if (localidad.getLatitud() > 0) {
                holder.textoFase.setText(R.string.menguante);
            } else {
                holder.textoFase.setText(R.string.creciente);
            }
        }
    }

    /**
     * Fills one hourly row. It restores the expanded state for this position, formats the hour for
     * 12 or 24 hour display, converts temperatures, wind, pressure, precipitation and snow level
     * to the configured units, and rotates the wind arrow.
     */
    private void creaHora(final ViewHolderHora holder, int position) {
        Hora hora = (Hora) getItem(position);

        holder.setPosicion(position);
        // Even positions are white and odd positions grey. The click handler repeats this rule
        // when a row is collapsed.
        if(position %2 == 0){
            holder.vista.findViewById(R.id.visible).setBackgroundColor(Color.WHITE);
        } else {
            holder.vista.findViewById(R.id.visible).setBackgroundColor(Color.parseColor("#DEDEDE"));
        }
        if (holder.vista.findViewById(R.id.invisible) != null) {
            // A collapsed panel is left with height 0 by the slide animation, so a recycled holder
            // showing the open row must have its height reset to WRAP_CONTENT or it would stay
            // invisible.
            if(position == posicionDesplegada){
                holder.vista.findViewById(R.id.invisible).setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams parametros = holder.vista.findViewById(R.id.invisible).getLayoutParams();
                parametros.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.vista.findViewById(R.id.invisible).setLayoutParams(parametros);
                holder.vista.setBackgroundResource(R.color.gris_seleccionado);
            } else {
                holder.vista.findViewById(R.id.invisible).setVisibility(View.GONE);
            }
            // The listener captures this position, so it is replaced on every bind.
            holder.vista.setOnClickListener(getClickListener(position));
        }
        String horaTexto = hora.getHora(true, is24Hours);

        if (is24Hours) {
            holder.textoHora.setText(String.format(hora_plantilla, horaTexto));
        } else {
            holder.textoHora.setText(horaTexto);
        }
        holder.imagenSimbolo.setImageResource(hora.getRecursoSimboloColor());
        holder.textoTemperatura.setText(String.format(plantilla_temperatura, configuracion.convertirTemperatura(hora.getTemperatura())));
        holder.textoSensacion.setText(String.format(plantilla_temperatura, configuracion.convertirTemperatura(hora.getSensacion())));
        int velocidad = configuracion.convertirVelocidad(hora.getRachas());
        // The wind symbol is reduced modulo 8 and then shifted down by one. For example, symbol 3
        // gives index 2, while symbol 8 gives -1, which shows direction text 7 and rotates the
        // arrow to -45 degrees.
        int direccionViento = hora.getSimboloViento() % 8 - 1;
        String direccionVientoTexto = direccionViento == -1
                ? contexto.getResources().getStringArray(R.array.viento_direccion)[7]
                : contexto.getResources().getStringArray(R.array.viento_direccion)[direccionViento];

        // Gust speed is shown in the main wind text. On the layout that isPhonePenco selects, the
        // text has no extra "max" line.
        if (Util.isPhonePenco(contexto)) {
            holder.textoViento.setText(String.format(simbolo_velocidad, velocidad));
        } else {
            holder.textoViento.setText(
                    String.format(simbolo_velocidad, velocidad) + "\n" +
                            contexto.getResources().getString(R.string.max));
        }
        holder.textoDireccionViento.setText(direccionVientoTexto);

        // The gust row reuses the gust speed; velocidad is then reassigned to the converted mean
        // wind speed for the next text.
        holder.textoVientoRacha.setText(String.format(simbolo_velocidad, velocidad));
        velocidad = configuracion.convertirVelocidad(hora.getVelocidadViento());
        holder.textoVientoMedio.setText(String.format(simbolo_velocidad, velocidad));
        holder.imagenVientoSimbolo.setImageResource(ListaSimbolos.getInstancia().getSimboloViento(hora.getSimboloViento()));
        // UV is rounded to the nearest integer and capped in display. For example, 10.4 shows "10"
        // and 10.6 rounds to 11 and shows "11+".
        long uvDespejadoTexto = Math.round(hora.getUvDespejado());
        if (uvDespejadoTexto < 11) {
            holder.textoUvDespejado.setText(String.valueOf(uvDespejadoTexto));
        } else {
            holder.textoUvDespejado.setText("11+");
        }
        holder.textoPuntoRocio.setText(String.format(plantilla_temperatura, configuracion.convertirTemperatura(hora.getpRocio())));
        // The second setRotation replaces the first, so the arrow ends at the current direction
        // times 45 degrees.
        holder.imagenVientoSimbolo.setRotation(ultimoGiro * -45);
        holder.imagenVientoSimbolo.setRotation(direccionViento * 45);
        ultimoGiro = direccionViento;

        holder.textoNubosidad.setText(hora.getNubosidad() + "%");
        if (hora.getNiebla()) {
            holder.textoNiebla.setText(si);
        } else {
            holder.textoNiebla.setText(no);
        }
        // A value of 0 hides the text with INVISIBLE, which keeps its space so the columns stay
        // aligned. Converted values below 10 keep their decimals, for example 2.5 mm. Values of 10
        // or more are truncated, so 12.7 shows 12. A NumberFormatException from the conversion
        // also hides the text.
        if (hora.getLluvia() != 0) {
            try {
                double lluviaTexto = configuracion.convertirPrecipitacion(hora.getLluvia());
                if (lluviaTexto < 10) {
                    holder.textoPrecipitacion.setText(lluviaTexto +
                            " " + simboloLLuvia);
                } else {
                    holder.textoPrecipitacion.setText((int) lluviaTexto +
                            " " + simboloLLuvia);
                }
                holder.textoPrecipitacion.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                holder.textoPrecipitacion.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.textoPrecipitacion.setVisibility(View.INVISIBLE);
        }
        holder.textoPresion.setText(configuracion.convertirPresion(hora.getPresion()) + " " + unidadPresion);
        holder.textoHumedad.setText(hora.getHumedad() + "%");
        // The converted snow level is truncated to an integer before its unit symbol is appended.
        holder.textoCotaNieve.setText((int) configuracion.convertirLongitud(hora.getCotaNieve())
                + " " + simboloLongitud);
    }

    /**
     * Builds the tap handler for the hourly row at this position. If the row's panel is hidden,
     * any other open row that is still on screen is collapsed, its icon reset and its stripe
     * restored. This row is then highlighted and expanded, and its position is stored. If the
     * panel is showing, the row gets its stripe back, the panel collapses, and the stored position
     * is cleared. An open row that has scrolled off screen gets no animation, but its next bind
     * shows it collapsed because the stored position has moved on.
     */
    private View.OnClickListener getClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!bloqueoClick){
                    ViewGroup viewReal = (ViewGroup) view;
                    final View visible = viewReal.findViewById(R.id.invisible);
                    final View vistaCambio = viewReal.findViewById(R.id.visible);
                    bloqueoClick = true;
                    // In this branch bloqueoClick is cleared only by the expand animation's end.
                    // If it ended before the collapse of the old row, the lock would lift while
                    // that collapse is still running.
                    if (visible.getVisibility() == View.GONE) {
                        if(posicionDesplegada != -1) {
                            View v;
                            if((v = layoutManager.findViewByPosition(posicionDesplegada)) != null) {
                                collapse(v);
                                minusPlus(v);
                                if(posicionDesplegada %2 == 0){
                                    v.findViewById(R.id.visible).setBackgroundColor(Color.WHITE);
                                } else {
                                    v.findViewById(R.id.visible).setBackgroundColor(Color.parseColor("#DEDEDE"));
                                }
                            }
                        }
                        vistaCambio.setBackgroundColor(Color.parseColor("#CCCCCC"));
                        expand(viewReal);
                        plusMinus(viewReal);
                        posicionDesplegada = position;
                    } else {
                        if(position %2 == 0){
                            vistaCambio.setBackgroundColor(Color.WHITE);
                        } else {
                            vistaCambio.setBackgroundColor(Color.parseColor("#DEDEDE"));
                        }
                        // collapse looks up R.id.invisible within the view it is given; here that
                        // view is the panel itself, which findViewById matches by its own id.
                        collapse(visible);
                        posicionDesplegada = -1;
                        minusPlus(viewReal);
                    }
                }
            }
        };
    }

    /**
     * Shows the detail panel and measures it with UNSPECIFIED specs to get its natural height. It
     * then animates the layout height from 0 up to that value and releases the click lock when
     * done.
     */
    private void expand(View v) {
        final View hidden = v.findViewById(R.id.invisible);
        hidden.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        hidden.measure(widthSpec, heightSpec);
        final ValueAnimator mAnimator = slideAnimator(0, hidden.getMeasuredHeight(), hidden);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bloqueoClick = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.start();
    }

    /**
     * Animates the panel from its current height down to 0 and only then sets it GONE, so it
     * leaves the layout after the slide. The click lock is released at the end.
     */
    private void collapse(View v) {
        final View invisible = v.findViewById(R.id.invisible);
        final int finalHeight = invisible.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, invisible);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //Altura a 0
                invisible.setVisibility(View.GONE);
                bloqueoClick = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.start();
    }

    /**
     * On API levels above 23 the animated plus-to-minus drawable is played; if it cannot be
     * created, or on older levels, the static minus icon is set directly.
     */
    private void plusMinus(View v) {
        ImageView icono = (ImageView) v.findViewById(R.id.triangulo);
        if (Build.VERSION.SDK_INT > 23) {
            AnimatedVectorDrawableCompat animation = AnimatedVectorDrawableCompat.create(contexto, R.drawable.animated_plus);
            if (animation != null) {
                icono.setImageDrawable(animation);
                animation.start();
            } else {
                icono.setImageResource(R.drawable.minus);
            }
        } else {
            icono.setImageResource(R.drawable.minus);
        }
    }

    /**
     * Mirror of plusMinus: plays the minus-to-plus animation on API levels above 23 and falls back
     * to the static plus icon.
     */
    private void minusPlus(View v) {
        ImageView icono = (ImageView) v.findViewById(R.id.triangulo);
        if (Build.VERSION.SDK_INT > 23) {
            AnimatedVectorDrawableCompat animation = AnimatedVectorDrawableCompat.create(contexto, R.drawable.animated_minus);
            if (animation != null) {
                icono.setImageDrawable(animation);
                animation.start();
            } else {
                icono.setImageResource(R.drawable.plus);
            }
        } else {
            icono.setImageResource(R.drawable.plus);
        }
    }

    /**
     * Returns an unstarted 500 ms animator that writes each integer frame value into the view's
     * layout height. Callers attach end listeners and then start it.
     */
    private ValueAnimator slideAnimator(int start, int end, final View vista) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = vista.getLayoutParams();
                layoutParams.height = value;
                vista.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Item for a sunrise or sunset row. hora is passed to Util.formatearHora for display, and
     * puesta selects the sundown icon over the sunrise icon.
     */
    public static class ObjetoSalidaPuesta{
        private final String hora;
        private final boolean puesta;

        final int tipo;

        public ObjetoSalidaPuesta(String hora, boolean puesta, int tipo) {
            this.hora = hora;
            this.puesta = puesta;
            this.tipo = tipo;
        }
    }

    /**
     * Item for a moon row. simbolo indexes the moon symbols in ListaSimbolos and also decides
     * rotation and phase name. iluminada is shown followed by "%", and salida and puesta are shown
     * exactly as given.
     */
    public static class ObjetoLuna{
        private final int simbolo;
        private final double iluminada;
        private final String salida;
        private final String puesta;

        final int tipo;

        public ObjetoLuna(int simbolo, double iluminada, String salida, String puesta, int tipo) {
            this.simbolo = simbolo;
            this.iluminada = iluminada;
            this.salida = salida;
            this.puesta = puesta;
            this.tipo = tipo;
        }

    }
}
