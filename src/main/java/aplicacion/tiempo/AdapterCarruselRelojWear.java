/*
 * Shows weather forecasts on a Wear grid pager with one row per location and four fixed columns:
 * the current-hour card, the weekly forecast, an options list (delete, search, sync) and an
 * open-on-phone card. Data arrives through addPrediciones, where each inner list holds a HoraWear
 * first and DiaWear entries after it. instantiateItem inflates the page for a column, attaches it
 * to the container and returns the view itself as the page key, which isViewFromObject and
 * destroyItem rely on. Unit symbols and weekday names are resolved once in the constructor, and
 * columns 2 and 3 require the hosting context to be a CardsActivity.
 */
package aplicacion.tiempo;

import Util.Builder;
import Util.Configuracion;
import Util.EstiloNinja;
import Util.Util_2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.wearable.view.GridPagerAdapter;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import prediccion.DiaWear;
import prediccion.HoraWear;

public class AdapterCarruselRelojWear extends GridPagerAdapter {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) lands at index 0 and Saturday (7)
     * at index 6.
     */
    private String[] diasSemana = new String[7];
    /**
     * Used as a String.format pattern that receives the converted wind speed.
     */
    private String unidad_vel;
    /**
     * Appended as a suffix after the converted precipitation value.
     */
    private String unidad_prec;
    private Configuracion configuracion;

    /**
     * One entry per location: element 0 is a HoraWear and elements 1..n are DiaWear; it stays
     * empty until addPrediciones is called.
     */
    private ArrayList<ArrayList<Object>> predicciones = new ArrayList<>();

    /**
     * Holds the icon and label of one row in the options list built by MyListAdapter.
     */
    public class MiHolder extends WearableListView.ViewHolder {
        ImageView imagen;
        TextView texto;

        public MiHolder(View itemView) {
            super(itemView);
            imagen = (ImageView) itemView.findViewById(R.id.imagen);
            texto = (TextView) itemView.findViewById(R.id.texto);
        }
    }

    /**
     * Unit symbols are picked by indexing the resource arrays with the configured unit indices, so
     * changing units later needs a new adapter.
     */
    public AdapterCarruselRelojWear(Context context) {
        configuracion = Configuracion.getInstancia(context);
        String[] valores = context.getResources().getStringArray(R.array.velocidad_simbolo);
        unidad_vel = valores[configuracion.getUnidadVelocidad()];
        valores = context.getResources().getStringArray(R.array.lluvia_simbolo);
        unidad_prec = valores[configuracion.getUnidadPrecipitacion()];
        // With SHORT, the map takes each abbreviated weekday name for the device locale to its
        // DAY_OF_WEEK value from 1 to 7.
        Map<String, Integer> dias = Calendar.getInstance().getDisplayNames(Calendar.DAY_OF_WEEK, Calendar.SHORT, context.getResources().getConfiguration().locale);
        for (Iterator<Map.Entry<String, Integer>> it = dias.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Integer> e = it.next();
            diasSemana[e.getValue() - 1] = e.getKey();
        }
    }

    @Override
    public int getRowCount() {
        // Zero rows before any data is loaded, so no pages are requested.
        return predicciones.size();
    }

    @Override
    public int getColumnCount(int row) {
        // Every row has four pages, matching the four branches in instantiateItem.
        return 4;
    }


    /**
     * Fills the i-th child of the inflated row for each day, so the layout must have at least as
     * many children as dias has entries.
     */
    private View completaDia (ArrayList<DiaWear> dias, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        Configuration configuration = context.getResources().getConfiguration();
        boolean redondo = configuration.isScreenRound();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout dia;
        if (redondo)
            dia = (LinearLayout) inflater.inflate(R.layout.fragmento_semanal_round, viewGroup, false);
        else
            dia = (LinearLayout) inflater.inflate(R.layout.fragmento_semanal_rect, viewGroup, false);

        for (int i = 0; i < dias.size(); i++) {
            View child = dia.getChildAt(i);
            final DiaWear diaWear = dias.get(i);
            TextView textViewFecha = (TextView) child.findViewById(R.id.dia);
            // getDiaSemana follows Calendar numbering, so subtracting one indexes diasSemana.
            int numdia = diaWear.getDiaSemana() - 1;
            String nomdia = diasSemana[numdia];
            textViewFecha.setText(nomdia.toUpperCase());
            Util_2.aplicaFuente(textViewFecha, context, 1);

            TextView textView_tmax = (TextView) child.findViewById(R.id.temperatura_max);
            int temp = configuracion.convertirTemperatura(diaWear.getTemperaturaMaxima());
            textView_tmax.setText(temp + "°");
            Util_2.aplicaFuente(textView_tmax, context, 1);
            temp = configuracion.convertirTemperatura(diaWear.getTemperaturaMinima());
            TextView textView_tmin = (TextView) child.findViewById(R.id.temperatura_min);
            textView_tmin.setText(temp + "°");
            Util_2.aplicaFuente(textView_tmin, context, 1);
            ImageView imageView = (ImageView) child.findViewById(R.id.imageView);
            // The symbol code is used as a drawable level to select the weather icon.
            imageView.setImageLevel(diaWear.getSimbolo());
        }

        // Pages are attached here because the pager expects instantiateItem to add its view to the
        // container.
        viewGroup.addView(dia);
        return dia;
    }

    private View completaHora(HoraWear hora, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        boolean redondo = context.getResources().getConfiguration().isScreenRound();
        LayoutInflater inflater = LayoutInflater.from(context);
        View activity_inicial;
        if (redondo)
            activity_inicial = inflater.inflate(R.layout.round_activity_inicial, viewGroup, false);
        else
            activity_inicial = inflater.inflate(R.layout.rect_activity_inicial, viewGroup, false);

        ImageView simbolo = (ImageView) activity_inicial.findViewById(R.id.simbolo);
        ImageView simbolo_viento = (ImageView) activity_inicial.findViewById(R.id.simbolo_viento);

        TextView nombreLocalidad = (TextView) activity_inicial.findViewById(R.id.nombreLocalidad);
        TextView temperatura = (TextView) activity_inicial.findViewById(R.id.temperatura_max);
        TextView textViewVelViento = (TextView) activity_inicial.findViewById(R.id.velocidad_viento);
        TextView textViewLluvia = (TextView) activity_inicial.findViewById(R.id.lluvia);
        TextView textViewFechaProxLluvia = (TextView) activity_inicial.findViewById(R.id.proxima_lluvia);
        ImageView simboloProxLluvia = (ImageView) activity_inicial.findViewById(R.id.simbolo_alarma);
        TextClock textClock = (TextClock) activity_inicial.findViewById(R.id.textClock);

        Util_2.aplicaFuente(nombreLocalidad, context, 1);
        Util_2.aplicaFuente(temperatura, context, 1);
        Util_2.aplicaFuente(textViewVelViento, context, 1);
        Util_2.aplicaFuente(textViewLluvia, context, 1);

        nombreLocalidad.setText(hora.getNameLocalidad());

        // This is the unconverted temperature rounded, for example 21.6 to 22, and it is what
        // picks the daytime style below.
        double tempCursor = Math.round(hora.getTemperatura());
        int temp = configuracion.convertirTemperatura(hora.getTemperatura());
        temperatura.setText(String.valueOf(temp) + "°");
        // For example, a pattern such as "%d km/h" with a speed of 12 gives "12 km/h".
        String nuevasUnidades = String.format(unidad_vel, configuracion.convertirVelocidad(hora.getVelocidadViento()));
        textViewVelViento.setText(nuevasUnidades);

        textClock.setTimeZone(hora.getTimezone());

        String nuevasUnidades_precipitacion = String.valueOf(configuracion.convertirPrecipitacion(hora.getLluvia())) + unidad_prec;
        textViewLluvia.setText(nuevasUnidades_precipitacion);
        simbolo_viento.setImageLevel(hora.getSimboloViento());

        // The wind symbol maps to steps of 45 degrees: symbol 11 gives 11 % 8 - 1 = 2, a 90 degree
        // rotation; symbol 1 or 9 gives 0 and keeps the icon unrotated; symbol 8 gives -1, which
        // is -45 degrees.
        int vientoNormalizado = (hora.getSimboloViento() % 8) - 1;
        if (vientoNormalizado != 0) {
            int ang = vientoNormalizado * 45;
            simbolo_viento.setRotation(ang);
        }
        // cal carries the location's time zone and is reused below, so the next-rain time is shown
        // in that location's local time.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(hora.getTimezone()));
        long tiempoLocal = cal.getTimeInMillis();
        boolean deNoche = hora.isDeNoche(tiempoLocal);

        // de noche el estilo no depende de la temperatura
        int temp2 = -2000;
        // At night the icon level is shifted by 23 and temp2 keeps -2000, which is the value
        // passed to builder.crear.
        if (deNoche) {
            simbolo.setImageLevel(hora.getSimbolo() + 23);
        }
        else {
            temp2 = (int) tempCursor;
            simbolo.setImageLevel(hora.getSimbolo());
        }

        // The style chosen from temp2 supplies both the text colour and the gradient background
        // for the card.
        Builder builder = new Builder();
        EstiloNinja miEstilo = builder.crear(temp2);
        int miColor = context.getResources().getColor(miEstilo.getColorTexto2());
        activity_inicial.setBackgroundResource(miEstilo.getFondoDegradado());

        nombreLocalidad.setTextColor(miColor);
        temperatura.setTextColor(miColor);
        textViewVelViento.setTextColor(miColor);
        textViewLluvia.setTextColor(miColor);

        // A next-rain time of 0 means no rain is forecast, and the rain row is hidden; otherwise
        // the time is shown as HH:mm, for example "14:05 H".
        if (hora.getProximaLluvia() != 0) {
            String proxLluvia;
            cal.setTimeInMillis(hora.getProximaLluvia());
            proxLluvia = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

            simboloProxLluvia.setImageLevel(hora.getSimboloLluvia());
            textViewFechaProxLluvia.setText(proxLluvia + " H");
            activity_inicial.findViewById(R.id.lluvia_layout).setVisibility(View.VISIBLE);
            Util_2.aplicaFuente(textViewFechaProxLluvia, context, 1);
            textViewFechaProxLluvia.setTextColor(miColor);
        }
        else activity_inicial.findViewById(R.id.lluvia_layout).setVisibility(View.GONE);

        viewGroup.addView(activity_inicial);
        return activity_inicial;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int row, int column) {
        View result = null;
        if (predicciones.size() > 0) {
            if (column == 0) {
                //Hora
                HoraWear hora = (HoraWear) predicciones.get(row).get(column);
                result = completaHora(hora, viewGroup);
            }
            else if (column == 1) {
                //prediccion semanal
                ArrayList<DiaWear> listadia = new ArrayList<>();
                // Starts at index 1 to skip the HoraWear stored in element 0.
                for (int i = 1; i < predicciones.get(row).size(); i++)
                    listadia.add((DiaWear) predicciones.get(row).get(i));

                result = completaDia(listadia, viewGroup);
            }
            else if (column == 2) {
                Context context = viewGroup.getContext();
                WearableListView vista = (WearableListView) LayoutInflater.from(context).inflate(R.layout.buscar_sincronizar, viewGroup, false);
                result = vista;
                vista.setGreedyTouchMode(true);
                vista.setAdapter(new MyListAdapter());
                // The cast requires the context to be a CardsActivity, which handles taps on the
                // options list.
                vista.setClickListener((CardsActivity)context);
                viewGroup.addView(vista);
            }
            else {
                //capa para abrir la app en el movil
                Context context = viewGroup.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                result = inflater.inflate(R.layout.open_on_phone, viewGroup, false);
                // The same listener serves the whole card and its button, so a tap on either one
                // starts the animation and the phone request.
                View.OnClickListener listener = getListener(result, context);

                result.setOnClickListener(listener);
                result.findViewById(R.id.boton_abrir).setOnClickListener(listener);
                viewGroup.addView(result);
            }
        }
        return result;
    }

    @NonNull
    private View.OnClickListener getListener(final View result, final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animaFlecha(result);
                ((CardsActivity) context).abrirAppMovil(result);
            }
        };
    }

    /**
     * A circular reveal grows from the card centre to half its larger side, for example 160 px on
     * a 320 by 320 screen. At the same time the arrow moves up and turns, then a second set brings
     * it back.
     */
    private void animaFlecha(View view) {
        final View revealView = view.findViewById(R.id.reveal);
        TextView textazo = (TextView) view.findViewById(R.id.textazo);
        textazo.setTextColor(Color.WHITE);

        int cx =  view.getMeasuredWidth() / 2;
        int cy =  view.getMeasuredHeight() / 2;

        // The centre uses the measured size while the radius uses the laid-out size, so the view
        // must already be laid out for a full reveal.
        int finalRadius = Math.max(view.getWidth(), view.getHeight()) / 2;
        Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, finalRadius);
        revealView.setVisibility(View.VISIBLE);
        anim.start();

        //Animacion de la flecha
        View viewFlecha = view.findViewById(R.id.flecha);
        // Pivoting at the arrow's centre makes the rotations turn it in place rather than around a
        // corner.
        viewFlecha.setPivotX(viewFlecha.getMeasuredWidth() / 2);
        viewFlecha.setPivotY(viewFlecha.getMeasuredHeight() / 2);

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(viewFlecha, "translationX", 0, 50);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(viewFlecha, "translationY", 0, -100);
        ObjectAnimator objectAnimatorRotacion = ObjectAnimator.ofFloat(viewFlecha, "rotation", 0, -180);
        final ObjectAnimator objectAnimatorRotacionVuelta = ObjectAnimator.ofFloat(viewFlecha, "rotation", -180, -270);
        final ObjectAnimator objectAnimatorYVuelta = ObjectAnimator.ofFloat(viewFlecha, "translationY", -100, 0);

        objectAnimatorYVuelta.setDuration(1000);
        objectAnimatorRotacionVuelta.setDuration(500);
        objectAnimatorRotacion.setDuration(2000);
        objectAnimatorX.setDuration(1000);
        // One reverse repeat plays 0 to 50 and then 50 to 0, taking 2000 ms in total, so it ends
        // together with the 2000 ms Y and rotation animators.
        objectAnimatorX.setRepeatCount(1);
        objectAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimatorY.setDuration(2000);

        AnimatorSet animatorSet = new AnimatorSet();
        final AnimatorSet animatorSetVuelta = new AnimatorSet();
        // The return plays a rotation from -180 to -270 over 500 ms, then a drop back to Y 0 over
        // 1000 ms.
        animatorSetVuelta.playSequentially(objectAnimatorRotacionVuelta, objectAnimatorYVuelta);

        animatorSet.playTogether(objectAnimatorX, objectAnimatorY, objectAnimatorRotacion);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // The return starts only once all three forward animators have finished, so the
                // arrow never moves back before it reaches the top.
                animatorSetVuelta.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animatorSet.start();
    }

    @Override
    public void destroyItem(ViewGroup container, int row, int column, Object object) {
        // object is the View that instantiateItem returned, so removing it detaches the page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so a plain identity check is enough.
        return view == object;
    }


    /**
     * @param predicciones contiene por cada localidad elegida una lista cuyo primer elemento
     *                  es la hora (HoraWear) y el resto los dias (DiaWear).
     */
    public void addPrediciones(ArrayList<ArrayList<Object>> predicciones) {
        // The list is cleared before adding, so each call replaces all rows instead of appending.
        // Only the outer list is copied, and the inner lists are shared with the caller.
        this.predicciones.clear();
        this.predicciones.addAll(predicciones);
    }

    /**
     * Supplies the three fixed option rows shown in column 2.
     */
    public class MyListAdapter extends WearableListView.Adapter {

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row's layout parameters come from the list when the
            // row is attached.
            return new MiHolder(View.inflate(parent.getContext(), R.layout.opcion, null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int pos) {
            int recImagen;
            int recTexto;

            // Position 0 is delete, and it shows the locked icon when only one location is loaded.
            // Its label stays the same.
            if (pos == 0) {
                recTexto = R.string.eliminar;
                if (predicciones.size() > 1)
                    recImagen = R.drawable.delete;
                else recImagen = R.drawable.delete_lock;
            }
            else if (pos == 1) {
                recTexto = R.string.buscadorBuscar;
                recImagen = R.drawable.buscar;
            }
            else {
                // Any position from 2 onward shows sync, although getItemCount limits the list to
                // position 2.
                recImagen = R.drawable.sync;
                recTexto = R.string.sync;
            }

            ((MiHolder) holder).texto.setText(recTexto);
            ((MiHolder) holder).imagen.setImageResource(recImagen);
        }

        @Override
        public int getItemCount() {
            return 3;
        }

    }
}
