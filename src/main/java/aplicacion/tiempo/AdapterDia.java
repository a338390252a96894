/*
 * Builds the scrolling forecast list for one location: a header row for the current hour, one row
 * per forecast day, and a closing row of share buttons. inicializaElementos fills elementos with
 * the current Hora, then every Dia, then an Integer 0. getItemViewType maps those to types 0, 1
 * and 2; onCreateViewHolder inflates the matching layout, and onBindViewHolder sends each holder
 * to completaHeader, completaDia or completaShare. numeroColor, miEstilo and color are shared
 * between inicializaElementos and completaHeader and decide the text colour and background of the
 * header. scroll depends on the header holder already existing, because it moves and clips that
 * view.
 */
package aplicacion.tiempo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.PowerManager;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;

import java.util.ArrayList;

import notificaciones.AvisosControlador;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import prediccion.CatalogoLocalidades;
import prediccion.CatalogoPredicciones;
import prediccion.Dia;
import prediccion.Hora;
import prediccion.Localidad;
import prediccion.Prediccion;

import temas.EstiloNinja;
import temas.FactoryTheme;

import utiles.Configuracion;
import utiles.ListaSimbolos;
import utiles.Preferencias;
import utiles.Share;
import utiles.UpdateLocaleContext;
import utiles.Util;

public class AdapterDia extends RecyclerView.Adapter<AdapterDia.ViewHolderBase> {

    /**
     * Factor applied to the accumulated scroll, so the header moves half as far as the list. For
     * example, 300 px of scroll moves the header 150 px.
     */
    private final float SCROLL_MULTIPLIER = 0.5f;

    private final TiempoActivity context;

    private FactoryTheme factoryTheme;

    private final Configuracion configuracion;

    /**
     * plantilla_temperatura is fixed in the constructor from the temperature unit.
     * simbolo_velocidad is later used as a format string for the converted gust speed.
     */
    private final String plantilla_temperatura, plantilla_Fecha, hoy, manana, simbolo_velocidad, simboloLLuvia;

    private final Resources recursos;

    /**
     * Text colour of the current style; it is read through getColor and passed to the mini
     * carousel together with the hours.
     */
    private int color;

    /**
     * Rounded current temperature used as the style key, or the sentinel -2000 when it is night at
     * the location. The same sentinel also selects the moon block and hides sunrise and sunset on
     * tablets.
     */
    private int numeroColor;

    /**
     * Sum of every dy passed to scroll; inicializaElementos resets it to 0 when the rows are
     * rebuilt.
     */
    private int mTotalYScrolled;

    private EstiloNinja miEstilo;

    /**
     * Ordered rows: index 0 is the current Hora, then the days, then an Integer 0 for the share
     * footer. The list is empty when the location has no current day.
     */
    private ArrayList<Object> elementos;

    private final int id;

    private boolean isTablet;

    /**
     * Set only when a type-0 holder is created; scroll and translateHeader move this header view.
     */
    private ViewHolderActual viewHolderActual;

    /**
     * Records the moon icon rotation chosen in completaHeader: 180 for symbols above 15, otherwise
     * 0.
     */
    private int giroLuna = 0;

    /**
     * Wind offset stored by the last completaDia call.
     */
    private int ultimoGiro;

    /**
     * Parallel to iconsShare: the icon at index i shares through the app name at the same index.
     */
    private ArrayList<String> appsShare;

    private ArrayList<Drawable> iconsShare;

    public AdapterDia(int idLocalidad, TiempoActivity ctx,
                        ArrayList<String> appsShare1, ArrayList<Drawable> iconsShare1) {

        context = ctx;
        id = idLocalidad;
        factoryTheme = FactoryTheme.getInstancia(context);

        // context and factoryTheme must already be assigned, because inicializaElementos reads
        // both of them to load the prediction and pick the style.
        inicializaElementos(idLocalidad);

        configuracion = Configuracion.getInstancia(context);

        // Unit indexes below 2 use the degree sign; any other index uses a K suffix. With a Kelvin
        // suffix, a converted value of 293 is shown as "293K".
        if (configuracion.getUnidadTemperatura() < 2) {

            plantilla_temperatura = "%1$d°";

        } else{

            plantilla_temperatura = "%1$dK";
        }
        recursos = context.getResources();

        plantilla_Fecha = recursos.getString(R.string.fecha);

        hoy = recursos.getString(R.string.hoy);

        manana = recursos.getString(R.string.manana);

        // The configured unit index selects the matching entry in each symbol array, so these
        // arrays need an entry for every unit value.
        simbolo_velocidad = recursos.getStringArray(R.array.velocidad_simbolo)[configuracion.getUnidadVelocidad()];

        simboloLLuvia = recursos.getStringArray(R.array.lluvia_simbolo)[configuracion.getUnidadPrecipitacion()];

        isTablet = Util.isTablet(ctx);

        this.appsShare = appsShare1;

        this.iconsShare = iconsShare1;
    }

    /**
     * Reloads the rows for a location and resets the scroll total, so callers can run it again
     * when the data changes. The style is always recomputed, even when no rows are produced.
     */
    public void inicializaElementos(int idLocalidad) {

        mTotalYScrolled = 0;

        Prediccion prediccion = CatalogoPredicciones.getInstancia(context).getByLocalidad(idLocalidad);

        ArrayList<Dia> dias = prediccion.getDias();

        Dia diaActual = prediccion.getDiaActual(0);

        elementos = new ArrayList<>();

        // With no current day, elementos stays empty, getItemCount returns 0, and numeroColor
        // keeps whatever value it had before.
        if(diaActual != null) {

            Hora horaActual = diaActual.getHoraActual();

            elementos.add(horaActual);

            elementos.addAll(dias);

            // An Integer is neither Hora nor Dia, so getItemViewType gives this last element type
            // 2, the share footer.
            elementos.add(0);

            // Math.round picks the nearest whole degree, so 21.6 becomes 22 and 21.4 becomes 21.
            numeroColor = (int) Math.round(horaActual.getTemperatura());

            //comprueba si es de día o noche
            DateTime localidadNow = DateTime.now(DateTimeZone.forID(diaActual.getZonaHoraria()));
            long momento = localidadNow.getMillis();

            // The night style is chosen only when the day flag is not 1 and the hour reports night
            // for the location's current instant in its own time zone.
            if ((diaActual.getDianoche() != 1) && horaActual.isDeNoche(momento)) {

                //-2000: estilo nocturno
                numeroColor = -2000;

            }
        }

        miEstilo = factoryTheme.getCurrentTheme().getStyle(numeroColor);

        color = miEstilo.getTexto();
    }

    public int getTotalScrolled() {

        return mTotalYScrolled;
    }

    public int getNumeroColor() {

        return numeroColor;
    }

    public int getColor() {

        return color;
    }

    /**
     * Adds dy to the running total and moves the header only while half the total is less than
     * half the header height. For a 400 px header, a total of 390 gives 195 < 200, so the header
     * moves; at 400 or more it stays where it was. viewHolderActual must already exist, because
     * its height is read here.
     */
    public void scroll(int dy) {

        mTotalYScrolled += dy;

        boolean isLimitedScrolled = (viewHolderActual.relojDigital.getHeight() / 2) > (mTotalYScrolled * SCROLL_MULTIPLIER);

        if(isLimitedScrolled) {

            translateHeader(mTotalYScrolled);
        }
    }

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {

        // The header layout is wrapped in a CustomRelativeWrapper so translateHeader can clip its
        // drawing. The holder is also kept in a field for scrolling.
        if (viewType == 0) {

            View view = LayoutInflater.from(context).inflate(R.layout.prediccion_actual, parent, false);

            CustomRelativeWrapper relativeLayout = new CustomRelativeWrapper(context);

            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            relativeLayout.addView(view, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            viewHolderActual = new ViewHolderActual(relativeLayout);

            return viewHolderActual;

        } else if (viewType == 1) {

            View view = LayoutInflater.from(context).inflate(R.layout.prediccion_dia, parent, false);

            return new ViewHolderDia(view);


        } else {

            View view = LayoutInflater.from(context).inflate(R.layout.limite_dias, parent, false);

            return new ViewHolderShare(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {

        // The holder class decides the binding. Any holder that is neither a day nor the header is
        // cast to ViewHolderShare.
        if (holder instanceof ViewHolderDia) {

            completaDia((ViewHolderDia) holder, position);

        } else if (holder instanceof ViewHolderActual) {

            completaHeader((ViewHolderActual)holder);

        } else {

            completaShare((ViewHolderShare) holder);
        }
    }

    @Override
    public int getItemCount() {

        return elementos.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The element's runtime class gives the view type: Hora is 0, Dia is 1, and anything else
        // is 2.
        return (elementos.get(position) instanceof Hora) ? 0 : (elementos.get(position) instanceof Dia) ? 1 : 2;
    }

    /**
     * Expects a Hora at index 0 and a Dia at index 1, the order inicializaElementos produces when
     * a current day exists. It recomputes the style at bind time, so the colours and clock follow
     * the time of each rebind.
     */
    private void completaHeader(ViewHolderActual viewHolder) {

        Dia diaActual = (Dia) elementos.get(1);

        Hora horaActual = (Hora) elementos.get(0);

        if (horaActual != null) {

            numeroColor = (int) Math.round(horaActual.getTemperatura());

            //comprueba si es de día o noche
            DateTime localidadNow = DateTime.now(DateTimeZone.forID(diaActual.getZonaHoraria()));
            long momento = localidadNow.getMillis();

            if ((diaActual.getDianoche() != 1) && horaActual.isDeNoche(momento)) {

                numeroColor = -2000;
            }

            miEstilo = factoryTheme.getCurrentTheme().getStyle(numeroColor);

            color = miEstilo.getTexto();

            // The clock uses the location's zone, so it shows local time there; for example, 9:05
            // becomes "09:05" before Util.formatearHora formats it.
            String hora = String.format("%02d:%02d", localidadNow.hourOfDay().get(), localidadNow.minuteOfHour().get());

            viewHolder.relojTexto.setText(Util.formatearHora(hora, context));

            viewHolder.itemView.setBackgroundResource(miEstilo.getDegradado());

            int temperatura = configuracion.convertirTemperatura(horaActual.getTemperatura());
            viewHolder.temperatura.setText(String.format(plantilla_temperatura, temperatura));

            PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // Power saving mode on API 21 or later gets a static vector icon. Otherwise the
            // animated icon is used, and if it cannot be created the static one is loaded instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mPowerManager.isPowerSaveMode()) {

                VectorDrawableCompat simbolo = VectorDrawableCompat.create(recursos, horaActual.getRecursoSimboloLineal(momento), null);
                viewHolder.simboloImage.setImageDrawable(simbolo);

            } else {

                AnimatedVectorDrawableCompat animada = AnimatedVectorDrawableCompat.create(context, horaActual.getRecursoSimboloAnimado(momento));

                if (animada != null) {

                    viewHolder.simboloImage.setImageDrawable(animada);
                    animada.start();

                } else {

                    viewHolder.simboloImage.setImageDrawable(ContextCompat.getDrawable(context, horaActual.getRecursoSimboloLineal(momento)));
                }
            }

            // Wide phones have room for the long description; other screens get the short one.
            if (Util.isPhoneWide(context)) {

                viewHolder.simboloDescripcion.setText(horaActual.getDescripcionLarga(context));

            } else {

                viewHolder.simboloDescripcion.setText(horaActual.getDescripcion(context));
            }

            String sensacion = recursos.getString(R.string.sensacion_de);

            int sensacionTermica = configuracion.convertirTemperatura(horaActual.getSensacion());
            // The sensacion_de string is a format whose placeholder receives the already formatted
            // feels-like temperature, such as "18°".
            viewHolder.sensacionTermica.setText(String.format(sensacion, String.format(plantilla_temperatura, sensacionTermica)));

            viewHolder.temperatura.setTextColor(color);
            viewHolder.simboloDescripcion.setTextColor(color);
            viewHolder.sensacionTermica.setTextColor(color);
            viewHolder.relojTexto.setTextColor(color);

            viewHolder.uvLluviaValue.setTextColor(color);
            viewHolder.proximasHoras.setTextColor(color);
            viewHolder.fpsProvLabel.setTextColor(color);
            viewHolder.uvLluviaLabel.setTextColor(color);
            viewHolder.fpsProvValue.setTextColor(color);

            Localidad localidad = CatalogoLocalidades.getInstancia(context).getById(id);
            // The favourite star's selected state follows whether the location is fixed. The
            // StateListDrawable built in the holder then shows the filled or outline icon.
            viewHolder.favoriteImage.setSelected(localidad.isFija());

            ImageView img = viewHolder.relojDigital.findViewById(R.id.flecha);
            img.setColorFilter(color);

            // The info block has three modes: night with no rain shows moon illumination and
            // phase, any rain shows rainfall and humidity, and otherwise it shows UV index and
            // protection factor.
            if ((horaActual.getLluvia() == 0) && (numeroColor == -2000)) {

                viewHolder.fpsProvLabel.setText(R.string.iluminacion);

                int numeroSimbolo = diaActual.getLunaSimbolo();

                VectorDrawableCompat diaIcono = VectorDrawableCompat.create(recursos, ListaSimbolos.getInstancia().getSimboloLunaBlanca(numeroSimbolo), null);
                viewHolder.uvLluviaIcon.setImageDrawable(diaIcono);

                // The rotation is reset first because holders are reused, and a previous bind may
                // have left the icon turned 180 degrees.
                viewHolder.uvLluviaIcon.setRotation(0);

                if ((numeroSimbolo > 15)) {

                    viewHolder.uvLluviaIcon.setRotation(180);

                    this.giroLuna = 180;

                } else {

                    this.giroLuna = 0;
                }

                viewHolder.fpsProvValue.setText(diaActual.getLunaIluminada() + "%");

                viewHolder.uvLluviaValue.setText("");

                // Symbol numbers choose the phase label: 0, 1, 27 and 28 give luna_nueva, and 13
                // to 15 give luna_llena. 2 to 12 give creciente at positive latitude and menguante
                // otherwise; every other number gets the reverse pair.
                if (((numeroSimbolo == 0) || (numeroSimbolo == 1) || (numeroSimbolo == 27) || (numeroSimbolo == 28))) {

                    viewHolder.uvLluviaLabel.setText(R.string.luna_nueva);

                } else if (((numeroSimbolo == 13) || (numeroSimbolo == 14) || (numeroSimbolo == 15))) {

                    viewHolder.uvLluviaLabel.setText(R.string.luna_llena);

                } else if ((numeroSimbolo >= 2 && numeroSimbolo < 13)) {

                    if (localidad.getLatitud() > 0) {

                        viewHolder.uvLluviaLabel.setText(R.string.creciente);

                    } else {

                        viewHolder.uvLluviaLabel.setText(R.string.menguante);
                    }

                } else {

                    if (localidad.getLatitud() > 0) {

                        viewHolder.uvLluviaLabel.setText(R.string.menguante);

                    } else {

                        viewHolder.uvLluviaLabel.setText(R.string.creciente);
                    }
                }

            } else if (horaActual.getLluvia() > 0) {

                double lluvia = configuracion.convertirPrecipitacion(horaActual.getLluvia());

                // Amounts under 10 keep their decimal part (2.5 stays "2.5"); from 10 up they are
                // truncated (12.7 becomes "12").
                if(lluvia < 10) {

                    viewHolder.uvLluviaValue.setText(lluvia + " " + simboloLLuvia);

                } else {

                    viewHolder.uvLluviaValue.setText((int) lluvia + " " + simboloLLuvia);
                }

                viewHolder.uvLluviaIcon.setImageResource(R.drawable.lluvia_tiny_blanco);
                viewHolder.uvLluviaIcon.setPadding(5, 5, 5, 5);
                viewHolder.uvLluviaLabel.setText("");
                viewHolder.fpsProvLabel.setText(R.string.humedad_label);
                viewHolder.fpsProvValue.setText(horaActual.getHumedad() + "%");

            } else {

                // UV is rounded and then banded: under 3, 3 to 5, 6 to 7, 8 to 10, and 11 or more.
                // For example, 6.4 rounds to 6 and gives "15-25" with fps_alto, while 11.2 shows
                // "11+" and "50+".
                long uv = Math.round(diaActual.getUvDespejado());

                if (uv < 11) {

                    viewHolder.uvLluviaValue.setText(String.valueOf(uv));

                } else {

                    viewHolder.uvLluviaValue.setText("11+");
                }

                viewHolder.fpsProvLabel.setText(R.string.fotoproteccion);

                if (uv < 3) {

                    viewHolder.fpsProvValue.setText("-");
                    viewHolder.uvLluviaLabel.setText(R.string.fps_bajo);

                } else if (uv < 6) {

                    viewHolder.fpsProvValue.setText("6-10");
                    viewHolder.uvLluviaLabel.setText(R.string.fps_medio);

                } else if (uv < 8) {

                    viewHolder.fpsProvValue.setText("15-25");
                    viewHolder.uvLluviaLabel.setText(R.string.fps_alto);

                } else if (uv < 11) {

                    viewHolder.fpsProvValue.setText("25-50");
                    viewHolder.uvLluviaLabel.setText(R.string.fps_muy_alto);

                } else {

                    viewHolder.fpsProvValue.setText("50+");
                    viewHolder.uvLluviaLabel.setText(R.string.fps_extremo);
                }
            }

            // The carousel adapter is created empty in the holder constructor and refilled on
            // every bind with the day's hours and the current text colour.
            AdapterMiniCarrusel adapter = (AdapterMiniCarrusel) viewHolder.miniCarrusel.getAdapter();

            adapter.addHorasAndColor(diaActual.getHoras(), color);

            adapter.notifyDataSetChanged();

            // Scrolls to the hour after getPosHora, capped at the last item. With 24 items and
            // getPosHora 23, the target of 24 is capped to 23.
            int posicion = horaActual.getPosHora() + 1;

            if (posicion >= adapter.getItemCount()) {

                posicion = adapter.getItemCount() - 1;
            }

            viewHolder.miniCarrusel.scrollToPosition(posicion);

            // Sunrise and sunset exist only in tablet layouts that contain textoPuesta, and they
            // are hidden under the night style. localidadNow is reused with the event's millis, so
            // the times stay in the location's zone. A time is written only when the day flag is
            // at least 0 and the timestamp is non-zero.
            if (isTablet) {

                if(viewHolder.textoPuesta != null) {

                    if (numeroColor != -2000) {

                        viewHolder.textoPuesta.setTextColor(color);
                        viewHolder.textoSalida.setTextColor(color);
                        viewHolder.textoPuesta.setVisibility(View.VISIBLE);
                        viewHolder.textoSalida.setVisibility(View.VISIBLE);
                        viewHolder.iconPuesta.setVisibility(View.VISIBLE);
                        viewHolder.iconSalida.setVisibility(View.VISIBLE);

                    } else {

                        viewHolder.textoPuesta.setVisibility(View.GONE);
                        viewHolder.textoSalida.setVisibility(View.GONE);
                        viewHolder.iconPuesta.setVisibility(View.GONE);
                        viewHolder.iconSalida.setVisibility(View.GONE);
                    }

                    if (diaActual.getDianoche() >= 0) {

                        if (diaActual.getSolPuesta() != 0L) {

                            localidadNow = localidadNow.withMillis(diaActual.getSolPuesta());
                            viewHolder.textoPuesta.setText(Util.formatearHora(String.format("%02d:%02d", localidadNow.hourOfDay().get(), localidadNow.minuteOfHour().get()), context));
                        }

                        if (diaActual.getSolSalida() != 0L) {

                            localidadNow = localidadNow.withMillis(diaActual.getSolSalida());
                            viewHolder.textoSalida.setText(Util.formatearHora(String.format("%02d:%02d", localidadNow.hourOfDay().get(), localidadNow.minuteOfHour().get()), context));
                        }
                    }
                }
            }

            AvisosControlador controlador = new AvisosControlador(context);

            // The upcoming-hours summary for this location is shown inside quotation marks.
            viewHolder.proximasHoras.setText("\"" + controlador.infoProximasHoras(id) + "\"");
        }
    }

    private void completaDia(ViewHolderDia viewHolder, int position) {

        Dia dia = (Dia) elementos.get(position);

        int indice = dia.getIndice();

        // Stored on the holder so a tap on the row opens the hours for this day.
        viewHolder.indice = indice;

        viewHolder.maximas.setText(String.format(plantilla_temperatura, configuracion.convertirTemperatura(dia.getTemperaturaMaxima())));

        viewHolder.minimas.setText(String.format(plantilla_temperatura, configuracion.convertirTemperatura(dia.getTemperaturaMinima())));

        // With no rain, tablets and screens where Util.isConfiguracion600 is true keep the space
        // (INVISIBLE). Other phones collapse the view (GONE).
        if (dia.getLluvia() != 0) {

            viewHolder.lluviaTotal.setVisibility(View.VISIBLE);

            double x = configuracion.convertirPrecipitacion(dia.getLluvia());

            // Same rule as the header: under 10 keeps decimals, 10 or more is truncated to an int.
            if(x < 10) {

                viewHolder.lluviaTotal.setText(String.valueOf(x));

            } else {

                viewHolder.lluviaTotal.setText(String.valueOf((int) x));
            }

        } else {

            if(!isTablet) {

                if (Util.isConfiguracion600(context)) {

                    viewHolder.lluviaTotal.setVisibility(View.INVISIBLE);

                } else {

                    viewHolder.lluviaTotal.setVisibility(View.GONE);
                }

            } else {

                viewHolder.lluviaTotal.setVisibility(View.INVISIBLE);
            }
        }

        viewHolder.simbolo.setImageResource(dia.getRecursoSimboloColor());

        UpdateLocaleContext utilsIdiomas = UpdateLocaleContext.getInstancia(context);

        String diaSemana;

        // Index 0 shows hoy in font 3, and index 1 shows manana. Later days use the localized
        // weekday name picked by getDiaSemana, and both of these cases use font 2.
        if (indice == 0) {

            diaSemana = hoy;
            Util.aplicaFuente(viewHolder.dia, context, 3);

        } else if (indice == 1) {

            diaSemana = manana;
            Util.aplicaFuente(viewHolder.dia, context, 2);

        } else {

            diaSemana = utilsIdiomas.getDiasSemana()[dia.getDiaSemana()];
            Util.aplicaFuente(viewHolder.dia, context, 2);
        }

        viewHolder.dia.setText(Util.capitalize(diaSemana));

        // plantilla_Fecha receives the day number and the localized month name in upper case.
        viewHolder.fecha.setText(String.format(plantilla_Fecha, dia.getDia(), utilsIdiomas.getMesesAnio()[dia.getMes()].toUpperCase()));

        // Formats the converted gust speed with the unit template and adds the max label on a
        // second line.
        viewHolder.vientoLabel.setText(String.format(simbolo_velocidad, configuracion.convertirVelocidad(dia.getRachas())) + "\n" + context.getResources().getString(R.string.max));

        ListaSimbolos listaSimbolos = ListaSimbolos.getInstancia();

        viewHolder.vientoSimbolo.setImageResource(listaSimbolos.getSimboloViento(dia.getSimboloViento()));

        // The offset is the wind symbol modulo 8, minus 1, applied in 45-degree steps. Symbol 11
        // gives 3 - 1 = 2, so the icon turns 90 degrees; symbol 8 gives -1, so it turns -45
        // degrees.
        int desplazamiento = (dia.getSimboloViento() % 8) - 1;

        viewHolder.vientoSimbolo.setRotation(ultimoGiro * -45);

        viewHolder.vientoSimbolo.setRotation(desplazamiento * 45);

        ultimoGiro = desplazamiento;

        // Some day layouts have no description view, so findViewById returns null there.
        if (viewHolder.descripcion != null) {

            viewHolder.descripcion.setText(dia.getDescripcion(context));
        }
    }

    /**
     * Adds the buttons only when the container is empty, so a reused footer holder is not filled a
     * second time.
     */
    private void completaShare(ViewHolderShare viewHolder) {

        if (viewHolder.container.getChildCount() == 0) {

            float density = recursos.getDisplayMetrics().density;

            // Converts 13 dp to pixels with rounding; a density of 1.5 gives (int)(19.5 + 0.5) =
            // 20 px.
            int pad = (int) (13 * density + 0.5f);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            int maxIconos;

            // Phones show at most 4 app icons and tablets at most 6.
            if (!isTablet) {

                maxIconos = 4;

            } else {

                maxIconos = 6;
            }

            // App icons are added only when at least maxIconos are available; otherwise the footer
            // holds just the generic share button. Weight 1 splits the row width evenly between
            // the icons.
            if (iconsShare.size() >= maxIconos) {

                //añade iconos de compartir...
                params.weight = 1;

                for (int i = 0; i < iconsShare.size() && i < maxIconos; i++) {

                    ImageView image = new ImageView(context);
                    image.setLayoutParams(params);
                    image.setPadding(pad, pad, pad, pad);
                    image.setImageDrawable(iconsShare.get(i));
                    viewHolder.container.addView(image);

                    // Copies the loop index into a final local so each listener logs the event and
                    // shares through its own entry in appsShare.
                    final int aux = i;

                    image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            Util.getDataLayer(context).pushEvent("action", DataLayer.mapOf("actionName", "ShareFooter", "tagName", appsShare.get(aux)));

                            context.compartirVia(appsShare.get(aux));
                        }
                    });

                    image.setBackgroundResource(R.drawable.ripple_blanco);
                }
            }

            //añade el botón "más apps"
            ImageView image = new ImageView(context);
            image.setLayoutParams(params);
            params.gravity = Gravity.CENTER;
            image.setPadding(pad, pad, pad, pad);

            VectorDrawableCompat simbolo = VectorDrawableCompat.create(recursos, R.drawable.share, null);

            image.setImageDrawable(simbolo);

            image.setColorFilter(Color.parseColor("#c4c4c4"));

            image.setBackgroundResource(R.drawable.ripple_blanco);

            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Util.getDataLayer(context).pushEvent("action", DataLayer.mapOf("actionName", "ShareFooter", "tagName", "MAS"));

                    new Share(context, context.getFBCallbackManager()).compartirPrediccion();
                }
            });

            viewHolder.container.addView(image);
        }
    }

    /**
     * Moves the header down by half the scroll and passes the same rounded amount to the wrapper's
     * clip. For example, dy 101 gives a translation of 50.5 and a clip offset of 51.
     */
    private void translateHeader(float dy) {

        if (viewHolderActual != null) {

            //control de scroll 1/2
            viewHolderActual.itemView.setTranslationY(dy * SCROLL_MULTIPLIER);
            viewHolderActual.relojDigital.setClipY(Math.round(dy * SCROLL_MULTIPLIER));
        }
    }

    public class ViewHolderBase extends RecyclerView.ViewHolder {

        public ViewHolderBase(View itemView) {

            super(itemView);
        }
    }

    /**
     * Clips its children to its left, top and right bounds and to its bottom extended by mOffset.
     * setClipY stores a new offset and invalidates so the next draw uses it.
     */
    private static class CustomRelativeWrapper extends RelativeLayout {

        private int mOffset;

        public CustomRelativeWrapper(Context context) {

            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {

            final Rect clipBounds = new Rect(getLeft(), getTop(), getRight(), getBottom() + mOffset);

            canvas.clipRect(clipBounds);

            super.dispatchDraw(canvas);
        }

        public void setClipY(int pos) {

            mOffset = pos;

            invalidate();
        }
    }

    /**
     * Holds the header views and wires the clicks. The message view, favourite star and optional
     * graph button all go through onClick, and the share icon has its own listener.
     */
    public class ViewHolderActual extends ViewHolderBase implements View.OnClickListener {

        final CustomRelativeWrapper relojDigital;
        final ImageView simboloImage, shareImage, favoriteImage, onliveArrowImage;

        final View mensaje, graficaImage;

        final TextView simboloDescripcion;

        final TextView temperatura, sensacionTermica,fpsProvLabel, uvLluviaValue, uvLluviaLabel, fpsProvValue, proximasHoras, relojTexto, textoSalida, textoPuesta;

        final RecyclerView miniCarrusel;

        final ImageView uvLluviaIcon, iconPuesta, iconSalida;

        public ViewHolderActual(CustomRelativeWrapper itemView) {

            super(itemView);

            relojDigital = itemView;

            simboloImage = itemView.findViewById(R.id.simbolo);

            shareImage = itemView.findViewById(R.id.image_compartir);

            favoriteImage = itemView.findViewById(R.id.image_favorito);

            onliveArrowImage = itemView.findViewById(R.id.image_flecha_onlive);

            simboloDescripcion = itemView.findViewById(R.id.simbolo_descripcion);

            temperatura = itemView.findViewById(R.id.temperatura);

            sensacionTermica = itemView.findViewById(R.id.sensacion_termica);

            fpsProvLabel = itemView.findViewById(R.id.fps_prov_label);

            uvLluviaValue = itemView.findViewById(R.id.uv_lluvia);

            uvLluviaLabel = itemView.findViewById(R.id.uv_lluvia_label);

            fpsProvValue = itemView.findViewById(R.id.fps_prov);

            proximasHoras = itemView.findViewById(R.id.proximasHoras);

            mensaje = itemView.findViewById(R.id.mensaje);

            uvLluviaIcon = itemView.findViewById(R.id.uv_lluvia_icon);

            mensaje.setOnClickListener(this);

            miniCarrusel = itemView.findViewById(R.id.mini_carrusel);

            relojTexto = itemView.findViewById(R.id.reloj_digital);

            // The mini carousel scrolls horizontally. Its adapter starts with an empty list and is
            // filled in completaHeader.
            final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(itemView.getContext());

            horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            miniCarrusel.setLayoutManager(horizontalLayoutManager);

            AdapterMiniCarrusel adapter = new AdapterMiniCarrusel(new ArrayList<>(), 0, itemView.getContext());

            miniCarrusel.setAdapter(adapter);

            VectorDrawableCompat simboloEstrella = VectorDrawableCompat.create(recursos, R.drawable.m_icon_favorite_bg, null);
            VectorDrawableCompat simboloRelleno = VectorDrawableCompat.create(recursos, R.drawable.m_icon_favorite, null);

            // Unselected shows the outline star and selected shows the filled star; setSelected
            // switches between them.
            StateListDrawable states = new StateListDrawable();

            states.addState(new int[]{-android.R.attr.state_selected}, simboloEstrella);
            states.addState(new int[]{android.R.attr.state_selected}, simboloRelleno);

            favoriteImage.setImageDrawable(states);

            favoriteImage.setOnClickListener(this);

            shareImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Sets a preference flag before opening the share flow.
                    Preferencias.getInstance(context).setDestacadoCompartir(true);

                    new Share(context, context.getFBCallbackManager()).compartirPrediccion();
                }
            });

            graficaImage = itemView.findViewById(R.id.image_grafica);

            // Only some header layouts include the graph button.
            if(graficaImage != null) {

                graficaImage.setOnClickListener(this);
            }

            // These sunrise and sunset views can be null; completaHeader checks textoPuesta before
            // using any of them.
            textoSalida = itemView.findViewById(R.id.texto_salida);

            textoPuesta = itemView.findViewById(R.id.texto_puesta);

            iconSalida = itemView.findViewById(R.id.icon_salida);

            iconPuesta = itemView.findViewById(R.id.icon_puesta);
        }

        /**
         * The message view opens hours for day index 0. The favourite star rotates for 400 ms and
         * then bounces in scale for 400 ms. Its selected state flips when the scale animation
         * starts, but doFavourite is called right away with the new state. The graph button builds
         * the chart.
         */
        @Override
        public void onClick(View v) {

            if (v.equals(mensaje)) {

                context.lanzaHoras(0);

            } else if (v.equals(favoriteImage)) {

                final boolean isSelected = !v.isSelected();

                AnimatorSet animator = new AnimatorSet();

                ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, 360f);
                rotationAnimator.setDuration(400);
                rotationAnimator.setInterpolator(new AccelerateInterpolator());

                ObjectAnimator bounceScaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX", 0.2f, 1f);
                bounceScaleXAnimator.setDuration(400);
                bounceScaleXAnimator.setInterpolator(new OvershootInterpolator());

                ObjectAnimator bounceScaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY", 0.2f, 1f);
                bounceScaleYAnimator.setDuration(400);
                bounceScaleYAnimator.setInterpolator(new OvershootInterpolator());

                bounceScaleYAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                        v.setSelected(isSelected);
                    }
                });

                animator.play(rotationAnimator);
                animator.play(bounceScaleXAnimator).with(bounceScaleYAnimator).after(rotationAnimator);

                animator.start();

                context.doFavourite(id, isSelected);

            } else if (v.equals(graficaImage)) {

                context.creaGrafica();
            }
        }
    }

    /**
     * The whole row is clickable and opens the hourly view for the day index stored in
     * completaDia.
     */
    public class ViewHolderDia extends ViewHolderBase implements View.OnClickListener {

        final TextView dia, fecha;

        final ImageView simbolo, vientoSimbolo;

        final TextView maximas, minimas, lluviaTotal;

        final TextView descripcion, vientoLabel;

        int indice;

        public ViewHolderDia(View itemView) {

            super(itemView);

            dia = itemView.findViewById(R.id.dia);
            fecha = itemView.findViewById(R.id.fecha);
            simbolo = itemView.findViewById(R.id.simbolo);
            vientoSimbolo = itemView.findViewById(R.id.viento_simbolo);
            maximas = itemView.findViewById(R.id.maximas);
            minimas = itemView.findViewById(R.id.minimas);
            descripcion = itemView.findViewById(R.id.descripcion);
            vientoLabel = itemView.findViewById(R.id.viento_label);
            lluviaTotal = itemView.findViewById(R.id.lluvia_total);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            context.lanzaHoras(indice);
        }
    }

    public class ViewHolderShare extends ViewHolderBase {

        final LinearLayout container;

        public ViewHolderShare(View itemView) {

            super(itemView);

            // The root of the footer layout is expected to be a LinearLayout; the share buttons
            // are added directly to it.
            container = (LinearLayout) itemView;
        }
    }
}
