/*
 * Builds the pages of a wear grid pager from forecasts stored on the watch, with one row per
 * forecast and three columns per row. Column 0 inflates the current-conditions page, column 1
 * fills a weekly list from the forecast's days, and column 2 is a button page that animates and
 * then hands off to the hosting activity. Round and rectangular screens get separate layouts. Each
 * view is added to the container when built, and that same view is the pager's key, so removal and
 * matching work on the view itself.
 */
package aplicacion.tiempo;

import Util.Builder;
import Util.EstiloNinja;
import Util.Util_2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.wearable.view.GridPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import java.util.ArrayList;

import prediccion.Dia;
import prediccion.PrediccionSinConex;

/*
Carrusel del reloj para cuando el reloj no esta conectado al movil.
 */
public class AdapterCarruselRelojSinConex extends GridPagerAdapter {

    //Datos generales
    private ArrayList<PrediccionSinConex> predicciones = new ArrayList<>();

    /**
     * Writes day i into the layout's i-th child, so the inflated layout must have at least as many
     * children as dias has entries. Otherwise getChildAt returns null and the lookups fail.
     */
    private View completaDia(ArrayList<Dia> dias, ViewGroup viewGroup){
        Context context = viewGroup.getContext();
        boolean redondo = context.getResources().getConfiguration().isScreenRound();
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout lineas;
        if (redondo) lineas = (LinearLayout) inflater.inflate(R.layout.fragmento_semanal_round,  viewGroup, false);
        else lineas = (LinearLayout) inflater.inflate(R.layout.fragmento_semanal_rect,  viewGroup, false);

        for (int i = 0; i<dias.size(); i++) {
            View linea = lineas.getChildAt(i);

            TextView diaSemana = (TextView) linea.findViewById(R.id.dia);
            diaSemana.setText(dias.get(i).getDiaSemana());

            Util_2.aplicaFuente(diaSemana, context, 1);

            TextView temperatura = (TextView) linea.findViewById(R.id.temperatura_max);
            temperatura.setText(dias.get(i).getTemperatura() + "°");

            Util_2.aplicaFuente(temperatura, context, 1);

            TextView temperatura_min = (TextView) linea.findViewById(R.id.temperatura_min);
            temperatura_min.setText(dias.get(i).getTemperaturaMinima() + "°");

            Util_2.aplicaFuente(temperatura_min, context, 1);

            ImageView imagen = (ImageView) linea.findViewById(R.id.imageView);

            // The day's symbol selects a level of the image's level-list drawable rather than a
            // separate resource.
            imagen.setImageLevel(dias.get(i).getSimbolo());
        }

        viewGroup.addView(lineas);
        return lineas;
    }

    /**
     * Fills the current-conditions page. The style used for the background and text colour depends
     * on the temperature, or on a fixed value when the symbol is 23 or above.
     */
    private View completaHora(PrediccionSinConex prediccion, ViewGroup viewGroup){
        Context context = viewGroup.getContext();
        boolean redondo = context.getResources().getConfiguration().isScreenRound();
        LayoutInflater inflater = LayoutInflater.from(context);
        View hora;
        if (redondo)hora = inflater.inflate(R.layout.round_activity_inicial, viewGroup, false);
        else hora = inflater.inflate(R.layout.rect_activity_inicial, viewGroup, false);

        ImageView simbolo = (ImageView) hora.findViewById(R.id.simbolo);
        ImageView simbolo_viento = (ImageView) hora.findViewById(R.id.simbolo_viento);
        ImageView live = (ImageView) hora.findViewById(R.id.live);
        TextView localidad = (TextView) hora.findViewById(R.id.nombreLocalidad);
        TextView temperatura = (TextView) hora.findViewById(R.id.temperatura_max);
        TextView viento = (TextView) hora.findViewById(R.id.velocidad_viento);
        TextView lluvia = (TextView) hora.findViewById(R.id.lluvia);
        TextView proxlluvia = (TextView) hora.findViewById(R.id.proxima_lluvia);
        ImageView proxLluviaSimbol = (ImageView) hora.findViewById(R.id.simbolo_alarma);
        TextClock textClock = (TextClock) hora.findViewById(R.id.textClock);

        Util_2.aplicaFuente(localidad, context, 1);
        Util_2.aplicaFuente(temperatura, context, 1);
        Util_2.aplicaFuente(viento, context, 1);
        Util_2.aplicaFuente(lluvia, context, 1);

        // The live marker is shown only when getLive() is exactly 1. Otherwise the layout's
        // default visibility is kept.
        if (prediccion.getLive()==1) live.setVisibility(View.VISIBLE);

        // Simbolos a partir del 23 corresponden a la noche
        boolean dia;
        // The flag is true for levels 23 and up. In that case the fog branch uses the moon
        // drawable and the style value below is forced to -2000.
        if (prediccion.getSimboloDia() >= 23){
            dia = true;
        }
        else {
            dia = false;
        }

        if (!prediccion.isNiebla()) {
            simbolo.setImageResource(R.drawable.simbolo_grande_lineal);
            simbolo.setImageLevel(prediccion.getSimboloDia());
        }
        else {
            if (dia)simbolo.setImageResource(R.drawable.luna_niebla_lineal);
            else simbolo.setImageResource(R.drawable.sol_niebla_lineal);
        }

        localidad.setText(prediccion.getNombreLocalidad());
        temperatura.setText(prediccion.getTemperatura());
        viento.setText(prediccion.getVelocidadViento()+"");
        // The clock shows the time in the forecast's zone rather than the watch's own zone.
        textClock.setTimeZone(prediccion.getDesfase());
        lluvia.setText(prediccion.getLluvia());

        simbolo_viento.setImageLevel(prediccion.getSimboloViento());

        // The wind level is reduced modulo 8 and shifted by one, giving one 45° step per value.
        // For example, level 3 gives 2 and rotates 90°, level 9 gives 0 and is left unrotated, and
        // level 8 gives -1 and rotates -45°.
        int inclinacion = ((prediccion.getSimboloViento()%8)-1);
        if (inclinacion != 0) simbolo_viento.setRotation(inclinacion * 45);

        // Takes the digits before the degree sign, so "17°" gives 17. A temperature with no "°"
        // makes indexOf return -1, and substring then throws.
        int min = Integer.valueOf(prediccion.getTemperatura().substring(0, prediccion.getTemperatura().indexOf("°")));
        if (dia) min = -2000;

        Builder factoria = new Builder();
        // The returned style supplies the text colour resource and the background gradient used
        // for every label on this page.
        EstiloNinja miEstilo = factoria.crear(min);
        int color = context.getResources().getColor(miEstilo.getColorTexto2());

        hora.setBackgroundResource(miEstilo.getFondoDegradado());

        localidad.setTextColor(color);
        temperatura.setTextColor(color);
        viento.setTextColor(color);
        lluvia.setTextColor(color);

        String aux = prediccion.getProximaLluvia();
        // "-" means no rain is expected. Only otherwise are the rain row and symbol shown, with
        // the value suffixed by " H".
        if (!aux.equals("-")){
            proxLluviaSimbol.setImageLevel(prediccion.getSimboloLluvia());
            proxlluvia.setText(aux+" H");
            hora.findViewById(R.id.lluvia_layout).setVisibility(View.VISIBLE);
            Util_2.aplicaFuente(proxlluvia, context, 1);
            proxlluvia.setTextColor(color);
        }

        viewGroup.addView(hora);
        return hora;
    }

    @Override
    public int getRowCount() {
        return predicciones.size();
    }

    @Override
    public int getColumnCount(int rowNum) {
        //Tres columnas: una con la hora actual, otra con los dias
        //y otra última para abrir la app en el movil.
        return 3;
    }

    /**
     * Returns null when there are no forecasts. Any column other than 0 or 1 gets the
     * open-on-phone page.
     */
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int row, int column) {

        View item = null;
        if (predicciones.size()>0) {
            if (column==0) item = completaHora(predicciones.get(row), viewGroup);
            else if (column==1) item = completaDia(predicciones.get(row).getDiasSemana(), viewGroup);
            else{
                final Context context = viewGroup.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                View ultima = inflater.inflate(R.layout.open_on_phone, viewGroup, false);
                // One listener is shared by the whole page and its button, so tapping either one
                // runs the same animation and hand-off.
                final View.OnClickListener click = getListener(ultima, context);
                ultima.setOnClickListener(click);
                ultima.findViewById(R.id.boton_abrir).setOnClickListener(click);
                viewGroup.addView(ultima);
                item = ultima;
            }
        }
        return item;

    }

    @NonNull
    private View.OnClickListener getListener(final View ultima, final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animaFlecha(ultima);
                ((CardsActivity)context).abrirAppMovil(ultima);
            }
        };
    }

    /**
     * First reveals the circle from the page centre while the text turns white. It then plays the
     * arrow animation in two phases.
     */
    private void animaFlecha(View ultima){
        View circulo = ultima.findViewById(R.id.reveal);
        View texto = ultima.findViewById(R.id.textazo);
        ((TextView) texto).setTextColor(Color.WHITE);

        int cx = ultima.getMeasuredWidth() / 2;
        int cy = ultima.getMeasuredHeight() / 2;
        int initialRadius = 0;

        // create the animator for this view (the start radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(circulo, cx, cy, initialRadius, (Math.max(ultima.getWidth(), ultima.getHeight()) / 2));

        circulo.setVisibility(View.VISIBLE);
        anim.start();

        final View flecha = ultima.findViewById(R.id.flecha);
        // The arrow rotates about its own centre, taken from its measured size.
        flecha.setPivotX(flecha.getMeasuredWidth()/2);
        flecha.setPivotY(flecha.getMeasuredHeight()/2);

        ObjectAnimator ida = ObjectAnimator.ofFloat(flecha, "translationX", 0, +50);
        ObjectAnimator ida_y = ObjectAnimator.ofFloat(flecha, "translationY", 0, -100);
        ObjectAnimator rotaida = ObjectAnimator.ofFloat(flecha, "rotation", 0, -180);

        ObjectAnimator rotavuelta2 = ObjectAnimator.ofFloat(flecha, "rotation", -180, -270);
        ObjectAnimator vuelta_y = ObjectAnimator.ofFloat(flecha, "translationY", -100, 0);
        vuelta_y.setDuration(1000);
        rotavuelta2.setDuration(500);

        rotaida.setDuration(2000);
        ida.setDuration(1000);
        // One reverse repeat makes the 50px sideways move go out and back. This takes 2000 ms in
        // all, matching the 2000 ms rise and half-turn.
        ida.setRepeatCount(1);
        ida.setRepeatMode(ObjectAnimator.REVERSE);
        ida_y.setDuration(2000);

        final AnimatorSet vuelta = new AnimatorSet();
        final AnimatorSet andade = new AnimatorSet();
        // The return phase turns the arrow a further quarter (-180° to -270°) in 500 ms, then
        // drops it back to its original height over 1000 ms.
        vuelta.playSequentially(rotavuelta2, vuelta_y);
        andade.playTogether(ida, ida_y, rotaida);

        andade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Starting the return phase only when the first set ends keeps the two phases
                // strictly in sequence.
                vuelta.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        andade.start();
    }

    @Override
    public void destroyItem(ViewGroup container, int row, int column, Object object) {
        // Handle removing the view
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        // The key object returned by instantiateItem is the view itself, so identity comparison is
        // enough.
        return (v == object);
    }


    /**
     * Copies the given entries into the adapter's own list after clearing it. Later changes to the
     * caller's list therefore do not affect the rows.
     */
    public void addPrediciones(ArrayList<PrediccionSinConex> predicciones) {
        this.predicciones.clear();
        this.predicciones.addAll(predicciones);
    }
}
