/*
 * Shows the achievement catalogue from CatalogoLogros as a list of cards, in two columns on a
 * tablet in landscape and one column otherwise. onCreate sizes the toolbar, picks the layout
 * manager and attaches LogrosAdapter, which reads the list once when it is created. MiHolder.bind
 * fills each card from one Logro: its texts, a four-step row for EXPERT or a progress bar for
 * counted goals, and the achieved date with a themed icon. On phones a tap grows the card by 300
 * pixels and shrinks the previously expanded one, coordinated through the adapter's expandido
 * index and the activity's animating flag, both shared by every holder.
 */
package aplicacion.tiempo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import temas.CatalogoLogros;
import temas.EnumLogro;
import temas.Logro;

import utiles.Preferencias;
import utiles.RobotoToolbar;
import utiles.SeparadorMargen;
import utiles.UpdateLocaleContext;
import utiles.Util;

public class LogroActivity extends AppCompatActivity {
    private Context contexto;
    /**
     * Singleton catalogue; it must be assigned before LogrosAdapter is constructed, because the
     * adapter's field initializer reads it.
     */
    private CatalogoLogros achievements;
    private RecyclerView listaLogros;
    /**
     * Set while a card's expand animation runs. It is one flag for the whole activity, so taps on
     * any card are ignored until that animation ends.
     */
    boolean animating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logro);

        Resources resources = getResources();
        boolean tablet = Util.isTablet(this);

        RobotoToolbar toolBar = (RobotoToolbar) findViewById(R.id.toolbar);
        achievements= CatalogoLogros.getInstancia(this);
        contexto=this;

        // On phones from KitKat on, the toolbar gets top padding equal to the status bar height,
        // and its height grows by the same amount so the alto_toolbar space for the title stays
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&& !tablet) {
            toolBar.setPadding(0, Util.getStatusBarHeight(resources), 0, 0);
            int toolbarHeight=(int)(Util.getStatusBarHeight(resources)+resources.getDimension(R.dimen.alto_toolbar));
            ViewGroup.LayoutParams layoutParams=toolBar.getLayoutParams();
            layoutParams.height=toolbarHeight;
            toolBar.setLayoutParams(layoutParams);
        }

        toolBar.setTitle(R.string.logro);
        toolBar.setTitleTextColor(Color.WHITE);

        toolBar.setNavigationIcon(R.drawable.atras);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolBar.aplicaFuente(this, 1);

        listaLogros=(RecyclerView)findViewById(R.id.lista_logros);


        // Landscape tablets get a two-column grid, and the margin decoration is built with a
        // column count of 2 to match; every other case uses a single column.
        if(tablet && getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            listaLogros.addItemDecoration(new SeparadorMargen(25, 2));
            GridLayoutManager gridLayoutManager=new GridLayoutManager(this,2);
            listaLogros.setLayoutManager(gridLayoutManager);
        }else {
            listaLogros.addItemDecoration(new SeparadorMargen(25, 1));
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
            listaLogros.setLayoutManager(linearLayoutManager);
        }

        // Created only after achievements is set above, because the adapter takes its list from it
        // on construction.
        LogrosAdapter adaptador=new LogrosAdapter();
        listaLogros.setAdapter(adaptador);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen name "Logros" to the Tag Manager data layer each time the activity
        // becomes visible.
        Util.getDataLayer(this).pushEvent("openScreen", DataLayer.mapOf("screenName", "Logros"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses fade-in and fade-out for the window transition; onPause passes 0 for both, which
        // turns the transition animations off.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resources and strings are resolved through the context returned by
        // UpdateLocaleContext.Transform rather than through the raw base context.
        super.attachBaseContext(UpdateLocaleContext.Transform(base));
    }

    private class LogrosAdapter extends RecyclerView.Adapter<LogrosAdapter.MiHolder> {
        /**
         * Fetched once when the adapter is built; indexes into this list are the positions stored
         * in expandido and in MiHolder.position.
         */
        private final ArrayList<Logro> logros = achievements.getLogros();

        /**
         * Adapter position of the single expanded card, or -1 when none is expanded. Only phones
         * change it, since tablet cards get no click listener.
         */
        private int expandido = -1;

         public class MiHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final AppCompatImageView imagenLogro;
            private final TextView fecha;
            private final TextView nombre;
            private final TextView descripcion;
            private final ProgressBar progreso;
            private final AppCompatImageView copa;
            private final LinearLayout steps;
            private final TextView hint;
            private final TextView reward;
            /**
             * Adapter position last bound to this holder, read by onClick to toggle expandido and
             * by onViewRecycled.
             */
            int position;
            /**
             * Height the card is inflated with, restored when a collapsed card is bound.
             */
            private int altoInicial;

             public MiHolder(final View view) {
                super(view);
                // Read before the tablet branch below changes the height, so it holds the layout's
                // own height even on tablets.
                altoInicial=view.getLayoutParams().height;

                imagenLogro = (AppCompatImageView)view.findViewById(R.id.imagen_logro);

                fecha=(TextView)view.findViewById(R.id.fecha);
                nombre=(TextView)view.findViewById(R.id.titulo);
                descripcion=(TextView)view.findViewById(R.id.descripcion);
                progreso=(ProgressBar)view.findViewById(R.id.progreso);
                copa=(AppCompatImageView)view.findViewById(R.id.appCompatImageView);

                steps=(LinearLayout)view.findViewById(R.id.steps);

                hint=(TextView)view.findViewById(R.id.descripcion_detallada);
                reward=(TextView)view.findViewById(R.id.tema_asociado);

                 // Phones expand cards on tap. Tablets instead get a fixed height of 340 pixels
                 // and a two-line hint, with no listener, so expandido stays -1.
                 if(!Util.isTablet(contexto)){
                     view.setOnClickListener(this);
                 }else{
                     ViewGroup.LayoutParams lp=view.getLayoutParams();
                     lp.height=340;
                     hint.setLines(2);
                     view.setLayoutParams(lp);
                 }
            }

            public void bind(Logro logro, int posicion) {
                // A recycled holder may still carry the height and line counts of an expanded
                // card, so every phone card except the expanded one is reset to altoInicial and
                // one line each.
                if(!Util.isTablet(contexto) && posicion!=expandido){
                    ViewGroup.LayoutParams lp=itemView.getLayoutParams();
                    lp.height=altoInicial;
                    itemView.setLayoutParams(lp);
                    nombre.setMaxLines(1);
                    descripcion.setMaxLines(1);
                }
                nombre.setText(logro.getNombre(contexto));
                descripcion.setText(logro.getDescripcion(contexto));

                hint.setText(logro.getHint(contexto));
                reward.setText(logro.getReward(contexto));

                //Logro EXPERT
                if(logro.getEnumLogro().equals(EnumLogro.EXPERT)){
                    steps.setVisibility(View.VISIBLE);
                    progreso.setVisibility(View.GONE);
                    Preferencias preferencias=Preferencias.getInstance(contexto);

                    // Children 0 to 3 of steps follow four preference flags in order: maps,
                    // detail, satellites, themes. A set flag gives the image the fab_verde
                    // background and the #F8B64C tint; an unset one only gets the #d8d8d8 tint.
                    if(preferencias.getLogro02Mapas()){
                        ViewGroup fl = (ViewGroup) steps.getChildAt(0);
                        AppCompatImageView ac=(AppCompatImageView)fl.getChildAt(0);
                        ac.setBackgroundResource(R.drawable.fab_verde);
                        ac.setColorFilter(Color.parseColor("#F8B64C"));
                    }else{
                        ViewGroup fl = (ViewGroup) steps.getChildAt(0);
                        AppCompatImageView ac=(AppCompatImageView)fl.getChildAt(0);
                        ac.setColorFilter(Color.parseColor("#d8d8d8"));
                    }

                    if(preferencias.getLogro02Detalle()){
                        ViewGroup fl = (ViewGroup) steps.getChildAt(1);
                        AppCompatImageView ac=(AppCompatImageView)fl.getChildAt(0);
                        ac.setBackgroundResource(R.drawable.fab_verde);
                        ac.setColorFilter(Color.parseColor("#F8B64C"));
                    }else{
                        ViewGroup fl = (ViewGroup) steps.getChildAt(1);
                        AppCompatImageView ac=(AppCompatImageView)fl.getChildAt(0);
                        ac.setColorFilter(Color.parseColor("#d8d8d8"));
                    }

                    if(preferencias.getLogro02Satelites()){
                        ViewGroup fl = (ViewGroup) steps.getChildAt(2);
                        AppCompatImageView ac=(AppCompatImageView)fl.getChildAt(0);
                        ac.setBackgroundResource(R.drawable.fab_verde);
                        ac.setColorFilter(Color.parseColor("#F8B64C"));
                    }else{
                        ViewGroup fl = (ViewGroup) steps.getChildAt(2);
                        AppCompatImageView ac=(AppCompatImageView)fl.getChildAt(0);
                        ac.setColorFilter(Color.parseColor("#d8d8d8"));
                    }

                    if(preferencias.getLogro02Temas()){
                        ViewGroup fl = (ViewGroup) steps.getChildAt(3);
                        AppCompatImageView ac=(AppCompatImageView)fl.getChildAt(0);
                        ac.setBackgroundResource(R.drawable.fab_verde);
                        ac.setColorFilter(Color.parseColor("#F8B64C"));
                    }else{
                        ViewGroup fl = (ViewGroup) steps.getChildAt(3);
                        AppCompatImageView ac=(AppCompatImageView)fl.getChildAt(0);
                        ac.setColorFilter(Color.parseColor("#d8d8d8"));
                    }

                }else{
                    // INVISIBLE rather than GONE, so the row still takes its space in the card.
                    steps.setVisibility(View.INVISIBLE);

                    //Comprobar si el objetivo es 1 (conseguido o no) o una progresión
                    if(logro.getObjetivo()==1){
                        progreso.setVisibility(View.GONE);
                    }else{
                        progreso.setVisibility(View.VISIBLE);
                        progreso.setMax(logro.getObjetivo());
                        progreso.setProgress(logro.getProgreso());
                        // The conseguido block below settles this text and the visibility of
                        // fecha. It replaces the text with the date when the goal is achieved, and
                        // otherwise hides fecha unless the goal is TRUSTUS.
                        fecha.setText(logro.getProgreso()+"/"+logro.getObjetivo());
                    }
                }

                // conseguido is a time in milliseconds passed to Date, and 0 means not achieved;
                // the date is written as day, month and two-digit year.
                if(logro.getConseguido()!=0){

                    SimpleDateFormat sdf =new SimpleDateFormat("dd/MM/yy");
                    Date date = new Date(logro.getConseguido());
                    String dateString = sdf.format(date);
                    fecha.setText(dateString);
                    fecha.setVisibility(View.VISIBLE);

                    copa.setImageResource(R.drawable.ic_trofeo);

                    // The same vector icon is inflated against the logro_conseguido theme here and
                    // the logro_no_conseguido theme below, so any theme attributes it refers to
                    // resolve to the style of each state.
                    ContextThemeWrapper themeWrapper = new ContextThemeWrapper(contexto, R.style.logro_conseguido);
                    VectorDrawableCompat drawable= VectorDrawableCompat.create(getResources(),logro.getIcono(),themeWrapper.getTheme());

                    imagenLogro.setImageDrawable(drawable);

                }else{
                    // TRUSTUS is the only goal whose progreso/objetivo count stays visible while
                    // it is not achieved.
                    if(!logro.getEnumLogro().equals(EnumLogro.TRUSTUS)){
                        fecha.setVisibility(View.INVISIBLE);
                    }else{
                        fecha.setVisibility(View.VISIBLE);
                        fecha.setText(logro.getProgreso()+"/"+logro.getObjetivo());
                    }

                    copa.setImageResource(R.drawable.ic_trofeo_gris);

                    ContextThemeWrapper themeWrapper = new ContextThemeWrapper(contexto, R.style.logro_no_conseguido);
                    VectorDrawableCompat drawable= VectorDrawableCompat.create(getResources(),logro.getIcono(),themeWrapper.getTheme());

                    imagenLogro.setImageDrawable(drawable);
                }

                // Stored after the card is filled, so onClick and onViewRecycled see the position
                // this holder now shows.
                position=posicion;
            }

            @Override
            public void onClick(final View view) {
                // A tap while any expand animation runs is dropped. The flag is cleared only when
                // the expand animation ends, not the collapse one; both take 400 ms.
                if(!animating){
                animating=true;
                nombre.setMaxLines(20);
                descripcion.setMaxLines(20);
                // Grows the card from its current measured height by 300 pixels, writing the
                // animated value into the layout params on each frame so the list lays the card
                // out again; a 200-pixel card runs from 200 to 500.
                ValueAnimator anim = ValueAnimator.ofInt(view.getHeight(), view.getHeight() + 300);
                anim.setDuration(400);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = val;
                        view.setLayoutParams(layoutParams);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animating=false;
                    }
                });
                anim.start();

                // Collapses the previously expanded card by the same 300 pixels.
                // findViewByPosition returns null when that position has no view on screen, and
                // then only expandido is updated.
                if (expandido!=-1) {
                    final View anterior=listaLogros.getLayoutManager().findViewByPosition(expandido);
                    // La tarjeta expandida puede no estar en pantalla
                    if (anterior != null) {
                        ((TextView)anterior.findViewById(R.id.titulo)).setMaxLines(1);
                        ((TextView)anterior.findViewById(R.id.descripcion)).setMaxLines(1);
                        ValueAnimator anim1 = ValueAnimator.ofInt(anterior.getHeight(), anterior.getHeight() - 300);
                        anim1.setDuration(400);
                        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int val = (Integer) valueAnimator.getAnimatedValue();
                                ViewGroup.LayoutParams layoutParams = anterior.getLayoutParams();
                                layoutParams.height = val;
                                anterior.setLayoutParams(layoutParams);
                            }
                        });
                        anim1.start();
                    }
                }

                // Tapping the expanded card clears expandido; tapping any other card makes it the
                // expanded one.
                if(expandido==position){
                    expandido=-1;
                }else{
                    expandido=position;
                }

                // Asks the list to bring the item just before the tapped card into view.
                listaLogros.scrollToPosition(position-1);
                }
            }
        }

        @Override
        public MiHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.card_logro, viewGroup, false);
            return new MiHolder(itemView);
        }

        @Override
        public void onViewRecycled(MiHolder holder) {
            super.onViewRecycled(holder);
            if(holder.position==expandido){
                expandido=-1;
            }
        }

        @Override
        public void onBindViewHolder(MiHolder viewHolder, int i) {
            Logro item = logros.get(i);
            // The adapter position goes to bind, which compares it with expandido and stores it in
            // the holder.
            viewHolder.bind(item,i);
        }

        @Override
        public int getItemCount() {
            return logros.size();
        }
    }
}
