/*
 * Feeds a RecyclerView from one mixed list in which Dia objects become day header rows and Hora
 * objects become hourly rows. getItemViewType returns 0 for Hora and 1 for anything else,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder and hands
 * it to creaFechas or creaHora. Unit symbols, templates and the pressure label are read once in
 * the constructor, so a unit change only shows in a new adapter. Three rotation fields are shared
 * by every bind, and setObjetos swaps the list and location id without calling any notify method.
 */
package aplicacion.tiempoTablet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.RequiresApi;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aplicacion.tiempo.R;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import prediccion.CatalogoLocalidades;
import prediccion.Dia;
import prediccion.Hora;

import temas.EstiloNinja;
import temas.FactoryTheme;

import utiles.Configuracion;
import utiles.ListaSimbolos;
import utiles.UpdateLocaleContext;
import utiles.Util;

/**
 * Adaptador para la pestaña hora de la aplicación
 */

public class AdapterHoraTablet extends RecyclerView.Adapter<AdapterHoraTablet.MiViewHolder> {

    // Plantillas recursos externos
    private final String temperaturas;
    /**
     * Format template that takes an int value and the temperature symbol; it is reused for maxima,
     * minima, hourly temperature, feels-like and dew point.
     */
    private final String plantilla_temperatura;
    private final String plantilla_Fecha;

    /**
     * Template that wraps the hour text, applied only when getFormatoHora returns true.
     */
    private final String unidad_hora;
    private final String simboloLLuvia;
    private final String simbolo_velocidad;
    private final String simboloLongitud;
    private final String sensacionPlantilla;

    // Si/No
    private final String si;
    private final String no;

    // Referencia al contexto de la aplicación
    private final Context contexto;

    // Objeto para leer la configuración de la aplicación
    private final Configuracion configuracion;

    // ID de la localidad que se esta mostrando
    private int idLocalidad;

    // Datos actualmente mostrados
    private ArrayList<Object> objetos;

    // Unidad de presion de la aplicación
    private final String unidadPresion;


    /**
     * Constructor del adaptador.
     * Inicializa los recursos externos, el adaptador y establece las unidades que lee del
     * objeto configuración
     */
    public AdapterHoraTablet(Context context, ArrayList<Object> objetos, int idLocalidad) {
        Resources resources = context.getResources();
        this.configuracion = Configuracion.getInstancia(context);
        // Each unit symbol is picked from a resource array by the index stored in Configuracion,
        // so an index past the array end throws ArrayIndexOutOfBoundsException here.
        temperaturas = resources.getStringArray(R.array.temperatura_simbolo)[configuracion.getUnidadTemperatura()];
        plantilla_temperatura=resources.getString(R.string.widget_temperatura);
        plantilla_Fecha=resources.getString(R.string.fecha);
        this.idLocalidad = idLocalidad;
        this.unidad_hora = resources.getString(R.string.h);
        this.simboloLLuvia=resources.getStringArray(R.array.lluvia_simbolo)[configuracion.getUnidadPrecipitacion()];
        this.simbolo_velocidad=resources.getStringArray(R.array.velocidad_simbolo)[configuracion.getUnidadVelocidad()];
        this.simboloLongitud = resources.getStringArray(R.array.longitud_simbolo)[configuracion.getUnidadLongitud()];
        this.sensacionPlantilla = resources.getString(R.string.sensacion_de);
        si = resources.getString(R.string.si);
        no = resources.getString(R.string.no);
        this.objetos = objetos;
        contexto = context;
        String lenguaje = configuracion.getIdioma();
        // Maps the pressure unit index to a label: 0 gives "mb" for idioma es, gl, ca or eu and
        // "hPa" otherwise (for example "gl" gives "mb", "en" gives "hPa"), 1 gives mmHg, 2 gives
        // inHg, and any other index falls back to hPa.
        switch (configuracion.getUnidadPresion()) {
            case 0:
                // hPa o mb según el lenguaje
                if (lenguaje.equals("es") || lenguaje.equals("gl") || lenguaje.equals("ca") || lenguaje.equals("eu")) {
                    unidadPresion = "mb";
                } else {
                    unidadPresion = "hPa";
                }
                break;
            case 1:
                // mmHg
                unidadPresion = "mmHg";
                break;
            case 2:
                // inHg
                unidadPresion = "inHg";
                break;
            default:
                unidadPresion = "hPa";
        }
    }

    /**
     * Obtiene el ID de la localidad que se está mostrando actualmente
     * @return Le ID de la localidad actual
     */
    public int getIdLocalidad() {
        return idLocalidad;
    }

    // Crea el ViewHolder adecuado según el viewType
    @Override
    public MiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is what getItemViewType returns for Hora, so every other value, including items
        // that are not Dia, gets the header layout.
        if (viewType==0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.prediccion_hora, parent, false);
            return new ViewHolderHora(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cabecera_horas, parent, false);
            return new ViewHolderFecha(v);
        }
    }

    // Rellena con los datos el ViewHolder
    @Override
    public void onBindViewHolder(MiViewHolder holder, int position) {
        // Items that are neither Hora nor Dia get the header layout but are left unfilled here.
        if (getItem(position) instanceof Hora) {
            // Carga los datos de hora
            ViewHolderHora viewHolderHora = (ViewHolderHora) holder;
            creaHora(viewHolderHora, position);
        } else if (getItem(position) instanceof Dia) {
            // Carga los datos de fecha
            ViewHolderFecha viewHolderFecha = (ViewHolderFecha) holder;
            creaFechas(viewHolderFecha,position);
        }
    }

    /**
     * Establece los nuevos datos a mostrar en el recycler view.
     * @param nuevosObjetos Lista con los nuevos datos a mostrar.
     * @param nuevoId id que se está mostrando.
     */
    public void setObjetos(ArrayList<Object> nuevosObjetos, int nuevoId) {
        // No notify call is made, so the RecyclerView shows the new list only once it is notified
        // elsewhere; the id is stored because creaFechas looks up the location's latitude by it.
        objetos = nuevosObjetos;
        idLocalidad = nuevoId;
    }

    /**
     * Obtiene un elemento de los datos mostrados
     * @param position posición del elemento dentro de los datos a mostrar
     *
     * @return El objeto en la posición indicada.
     */
    private Object getItem(int position) {
        // Positions outside 0..size-1 throw IndexOutOfBoundsException from ArrayList.
        return objetos.get(position);
    }

    /**
     * Obtiene la variant del view del elemento indicado.
     *
     * @param position posición del elemento dentro de los datos mostrado
     * @return la variante del view para la posición indicada.
     */
    @Override
    public int getItemViewType(int position) {
        return (getItem(position) instanceof Hora ? 0 : 1);
    }

    // ViewHolder base
    class MiViewHolder extends RecyclerView.ViewHolder {
        public MiViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Obtiene el número de elementos a mostrar
     * @return número de elementos a mostrar.
     */
    @Override
    public int getItemCount() {
        // A null list would throw NullPointerException here, as it would in getItem.
        return objetos.size();
    }

    // ViewHolder para datos de fecha
    private class ViewHolderFecha extends MiViewHolder {
        final ImageView simbolo;
        final TextView maxima;
        final TextView minima;
        final TextView descripcion;
        final TextView fase;
        final TextView diaSemana;
        final TextView fecha;
        final ImageView luna;
        final ImageView simboloViento;
        final TextView horaSalida;
        final TextView horaPuesta;
        final TextView salidaLuna;
        final TextView puestaLuna;
        final TextView iluminacion;
        final TextView viento;
        final View degradado;
        /**
         * setAlpha, used on four of the text views below, needs API 11.
         */
        @RequiresApi(api = 11)
        public ViewHolderFecha(View itemView) {
            super(itemView);
            diaSemana = itemView.findViewById(R.id.dia_semana);
            fecha = itemView.findViewById(R.id.fecha);
            descripcion = itemView.findViewById(R.id.descripcion);
            maxima = itemView.findViewById(R.id.maxima);
            minima = itemView.findViewById(R.id.minima);
            horaSalida = itemView.findViewById(R.id.hora_salida);
            horaPuesta = itemView.findViewById(R.id.hora_puesta);
            viento = itemView.findViewById(R.id.viento);
            simboloViento = itemView.findViewById(R.id.simbolo_viento);
            iluminacion = itemView.findViewById(R.id.iluminacion);
            puestaLuna = itemView.findViewById(R.id.puesta_luna);
            salidaLuna = itemView.findViewById(R.id.salida_luna);
            simbolo = itemView.findViewById(R.id.simbolo);
            luna = itemView.findViewById(R.id.luna);
            fase = itemView.findViewById(R.id.fase);
            // The whole row view is kept so creaFechas can set the day's gradient as its
            // background.
            degradado=itemView;
            // Wind, sunrise, sunset and date text are drawn at 80% opacity to set them apart from
            // the main values.
            viento.setAlpha(0.8f);
            horaSalida.setAlpha(0.8f);
            horaPuesta.setAlpha(0.8f);
            fecha.setAlpha(0.8f);
        }
    }

    // ViewHolder para datos de la hora
    class ViewHolderHora extends MiViewHolder {
        final TextView hora;
        final ImageView simbolo;
        final TextView temperatura;
        final TextView sensacion;
        final TextView viento;
        final TextView precipitacion;
        final TextView presion;
        final TextView humedad;
        final TextView cotaNieve;
        final TextView nubosidad;
        final TextView niebla;
        final TextView rocio;
        final TextView uvDespejado;
        final ImageView vientoSimbolo;
        final View fila;
        public ViewHolderHora(View itemView) {
            super(itemView);
            hora = itemView.findViewById(R.id.hora);
            simbolo = itemView.findViewById(R.id.simbolo);
            temperatura = itemView.findViewById(R.id.temperatura);
            sensacion = itemView.findViewById(R.id.sensacion);
            viento = itemView.findViewById(R.id.viento);
            precipitacion = itemView.findViewById(R.id.precipitacion);
            presion = itemView.findViewById(R.id.presion);
            humedad = itemView.findViewById(R.id.humedad);
            cotaNieve = itemView.findViewById(R.id.cota_nieve);
            nubosidad = itemView.findViewById(R.id.nubosidad);
            niebla = itemView.findViewById(R.id.niebla);
            rocio = itemView.findViewById(R.id.rocio);
            uvDespejado = itemView.findViewById(R.id.uv_despejado);
            vientoSimbolo = itemView.findViewById(R.id.viento_simbolo);
            // The row view is kept so creaHora can stripe its background by position.
            fila=itemView;
        }
    }

    // Ultima rotación del símbolo del viento (dias)
    private int ultimoGiroDia = 0;
    // Ultima rotación del símbolo del viento (horas)
    private int ultimoGiroHora = 0;
    // Ultima rotación del símbolo de la luna
    private int giroLuna = 0;

    /**
     * Fills a day header: weekday label, date, sun and moon times, temperatures, description,
     * gusts with a rotated wind arrow, moon icon and phase, using a text color and gradient taken
     * from the theme style for the day's maximum.
     */
    private void creaFechas(ViewHolderFecha fecha, int position) {
        Dia dia = (Dia) getItem(position);

        // Nombre del dia de la semana
        int indice = dia.getIndice();
        UpdateLocaleContext contextUtil = UpdateLocaleContext.getInstancia(contexto);
        // Index 0 shows the "today" string, 1 the "tomorrow" string, and any other index the
        // capitalized localized weekday name found at getDiaSemana.
        switch (indice) {
            case 0:
                fecha.diaSemana.setText(contexto.getResources().getString(R.string.hoy));
                break;
            case 1:
                fecha.diaSemana.setText(contexto.getResources().getString(R.string.manana));
                break;
            default:
                // Requiere idioma
                fecha.diaSemana.setText(Util.capitalize(contextUtil.getDiasSemana()[dia.getDiaSemana()]));
                break;
        }
        FactoryTheme factoryTheme = FactoryTheme.getInstancia(contexto);

        // The style is chosen by the maximum rounded to an int, for example 21.6 becomes 22, and
        // it supplies both the text color and the row gradient.
        EstiloNinja style = factoryTheme.getCurrentTheme().getStyle((int) Math.round(dia.getTemperaturaMaxima()));

        int color = style.getTexto();
        fecha.diaSemana.setTextColor(color);

        // Fecha
        fecha.fecha.setText(
                String.format(plantilla_Fecha, dia.getDia(), contextUtil.getMesesAnio()[dia.getMes()]));
        fecha.fecha.setTextColor(color);
        // Salidas y puestas
        DateTime hora = DateTime.now(DateTimeZone.forID(dia.getZonaHoraria()));
        fecha.simbolo.setImageResource(dia.getRecursoSimboloLineal());

        // A negative getDianoche value shows placeholders for both sun times; otherwise a
        // millisecond value of 0 means that event is missing and shows "--:--".
        if (dia.getDianoche() >= 0) {
            if (dia.getSolPuesta() != 0) {
                hora = hora.withMillis(dia.getSolPuesta());
                // Produces 24-hour "HH:mm" text, for example 7:05 becomes "07:05", which
                // Util.formatearHora then adapts using the context.
                String hor = String.format("%02d:%02d", hora.hourOfDay().get(), hora.minuteOfHour().get()
                );
                hor = Util.formatearHora(hor,contexto);
                fecha.horaPuesta.setText(hor);
            } else {
                fecha.horaPuesta.setText("--:--");
            }
            if (dia.getSolSalida() != 0) {
                hora = hora.withMillis(dia.getSolSalida());
                String hor = String.format("%02d:%02d", hora.hourOfDay().get(), hora.minuteOfHour().get()
                );
                hor = Util.formatearHora(hor,contexto);
                fecha.horaSalida.setText(hor);
            } else {
                fecha.horaSalida.setText("--:--");
            }
        } else {
            fecha.horaPuesta.setText("--:--");
            fecha.horaSalida.setText("--:--");
        }
        fecha.horaSalida.setTextColor(color);
        fecha.horaPuesta.setTextColor(color);

        // Temperaturas
        fecha.maxima.setText(String.format(plantilla_temperatura,
                        (int) configuracion.convertirTemperatura(dia.getTemperaturaMaxima()), temperaturas
                ));
        fecha.maxima.setTextColor(color);
        fecha.minima.setText(String.format(plantilla_temperatura,
                        (int) configuracion.convertirTemperatura(dia.getTemperaturaMinima()), temperaturas
                ));
        fecha.minima.setTextColor(color);

        // Descripcion
        fecha.descripcion.setText(
                dia.getDescripcion(contexto)
        );
        fecha.descripcion.setTextColor(color);

        // Viento
        int simboloViento = configuracion.convertirVelocidad(dia.getRachas());
        // The gust speed, converted to the configured unit as an int, is inserted into the speed
        // template.
        fecha.viento.setText(String.format(simbolo_velocidad, simboloViento));
        fecha.viento.setTextColor(color);

        fecha.simboloViento.setImageResource(ListaSimbolos.getInstancia().getSimboloViento(dia.getSimboloViento()));

        // Maps the wind symbol to a 45-degree step: symbol 11 gives 11 % 8 - 1 = 2, so 90 degrees,
        // while symbol 8 gives -1, so -45 degrees.
        int giroActual = (dia.getSimboloViento() % 8)-1;
        // setRotation sets an absolute angle, so the next call replaces this one and the final
        // angle is always 45 * giroActual.
        fecha.simboloViento.setRotation(-45 * ultimoGiroDia);
        fecha.simboloViento.setRotation(45 * giroActual);

        ultimoGiroDia = giroActual;

        // Salida luna
        if (dia.getLunaSalida() != 0) {
            // withMillis sets an absolute instant, so the result does not depend on whether hora
            // was last set by the sun branch or is still the current time.
            hora = hora.withMillis(dia.getLunaSalida());
            String hor = String.format("%02d:%02d", hora.hourOfDay().get(), hora.minuteOfHour().get()
            );
            hor = Util.formatearHora(hor,contexto);
            fecha.salidaLuna.setText(hor);
        } else {
            fecha.salidaLuna.setText("--:--");
        }
        // Puesta luna
        if (dia.getLunaPuesta() != 0) {
            DateTime hora2 = hora.withMillis(dia.getLunaPuesta());
            String hor2 = String.format("%02d:%02d", hora2.hourOfDay().get(), hora2.minuteOfHour().get()
            );
            hor2 = Util.formatearHora(hor2,contexto);
            fecha.puestaLuna.setText(hor2);
        } else {
            fecha.puestaLuna.setText("--:--");
        }
        // Iluminacion
        fecha.iluminacion.setText(dia.getLunaIluminada() + "%");
        int simbolo = dia.getLunaSimbolo();
        VectorDrawableCompat drawable= VectorDrawableCompat.create(
                contexto.getResources(), ListaSimbolos.getInstancia().getSimboloLunaBlanca(simbolo), null);
        fecha.luna.setImageDrawable(drawable);
        // As with the wind arrow, this angle is overwritten by the absolute rotation set just
        // below.
        fecha.luna.setRotation(-giroLuna);
        // Moon symbols above 15 are drawn turned 180 degrees, and lower ones upright.
        if (simbolo > 15) {
            fecha.luna.setRotation(180);
            giroLuna = 180;
        } else {
            fecha.luna.setRotation(0);
            giroLuna = 0;
        }
        // Phase labels come from the symbol: 0, 1, 27 and 28 are new moon, 13 to 15 full moon, 2
        // to 12 waxing north of the equator and waning otherwise, and all remaining values the
        // reverse; a latitude of exactly 0 takes the southern branch.
        if (simbolo == 0 || simbolo == 1 || simbolo == 27 || simbolo == 28) {
            fecha.fase.setText(R.string.luna_nueva);
        } else if (simbolo == 13 || simbolo == 14 || simbolo == 15) {
            fecha.fase.setText(R.string.luna_llena);
        } else if (simbolo >= 2 && simbolo < 13) {
            // The latitude is looked up by idLocalidad, so the id passed to setObjetos must match
            // the list being shown.
            if (CatalogoLocalidades.getInstancia(contexto).getById(idLocalidad).getLatitud() > 0) {
                fecha.fase.setText(R.string.creciente);
            } else {
                fecha.fase.setText(R.string.menguante);
            }
        } else {
            if (CatalogoLocalidades.getInstancia(contexto).getById(idLocalidad).getLatitud() > 0) {
                fecha.fase.setText(R.string.menguante);
            } else {
                fecha.fase.setText(R.string.creciente);
            }
        }
        fecha.salidaLuna.setTextColor(color);
        fecha.puestaLuna.setTextColor(color);
        fecha.iluminacion.setTextColor(color);
        fecha.fase.setTextColor(color);
        fecha.degradado.setBackgroundResource(style.getDegradado());
    }


    /**
     * Fills an hourly row with time, symbol, temperature, feels-like, gusts with a rotated arrow,
     * dew point, UV, precipitation, pressure, humidity, snow level, cloud cover and fog,
     * converting each value through Configuracion.
     */
    private void creaHora(ViewHolderHora hora, int position) {
        Hora horaCompleta = (Hora) getItem(position);

        // Hora
        if (position%2==0) {
            hora.fila.setBackgroundColor(Color.WHITE);
        } else {
            hora.fila.setBackgroundColor(Color.parseColor("#DEDEDE"));
        }
        // The same flag chooses the hour text from Hora and whether the hour template wraps it.
        boolean modoHora = UpdateLocaleContext.getInstancia(contexto).getFormatoHora();
        String hora1 = horaCompleta.getHora(true,modoHora);
        if (modoHora) {
            hora.hora.setText(String.format(unidad_hora, hora1));
        } else {
            hora.hora.setText(hora1);
        }

        // Simbolo
        hora.simbolo.setImageResource(horaCompleta.getRecursoSimboloColor());
        // Temperatura
        hora.temperatura.setText(String.format(plantilla_temperatura,
                (int) configuracion.convertirTemperatura(horaCompleta.getTemperatura()), temperaturas
        ));

        // Sensacion
        hora.sensacion.setText(String.format(sensacionPlantilla,
                String.format(plantilla_temperatura,
                        (int) configuracion.convertirTemperatura(horaCompleta.getSensacion()), temperaturas)
        ));

        // Viento
        int simboloViento = configuracion.convertirVelocidad(horaCompleta.getRachas());
        hora.viento.setText(String.format(simbolo_velocidad, simboloViento));

        hora.vientoSimbolo.setImageResource(ListaSimbolos.getInstancia().getSimboloViento(horaCompleta.getSimboloViento()));

        // Same 45-degree mapping as the day arrow, for example symbol 3 gives 3 % 8 - 1 = 2, so 90
        // degrees; only the second setRotation takes effect.
        int giroActual = (horaCompleta.getSimboloViento() % 8)-1;
        hora.vientoSimbolo.setRotation(-45 * ultimoGiroHora);
        hora.vientoSimbolo.setRotation(45 * giroActual);

        ultimoGiroHora = giroActual;

        // Rocio
        hora.rocio.setText(String.format(plantilla_temperatura,
                (int) configuracion.convertirTemperatura(horaCompleta.getpRocio()), temperaturas
        ));

        // Uv
        long uv = Math.round(horaCompleta.getUvDespejado());
        if (uv<11) {
            hora.uvDespejado.setText(String.valueOf(uv));
        } else {
            hora.uvDespejado.setText("11+");
        }

        // Precipitacion
        double unidadLL = configuracion.convertirPrecipitacion(horaCompleta.getLluvia());
        // Amounts under 10 keep the double's own text, for example 2.5 shows "2.5", while 10 and
        // above are truncated, for example 12.7 shows "12".
        if (unidadLL<10) {
            hora.precipitacion.setText(unidadLL +  " " + simboloLLuvia);
        } else {
            hora.precipitacion.setText((int) unidadLL +  " " + simboloLLuvia);
        }

        // Presion
        hora.presion.setText(configuracion.convertirPresion(horaCompleta.getPresion()) + " " + unidadPresion);

        // Humedad
        hora.humedad.setText(horaCompleta.getHumedad() + "%");

        // Nivel de nieve
        hora.cotaNieve.setText((int) configuracion.convertirLongitud(horaCompleta.getCotaNieve()) + " " + simboloLongitud);

        // Cobertura nubosa
        hora.nubosidad.setText(horaCompleta.getNubosidad() + "%");

        // The fog flag shows the localized yes or no string read in the constructor.
        if (horaCompleta.getNiebla()) {
            hora.niebla.setText(si);
        } else {
            hora.niebla.setText(no);
        }
    }

}
