/*
 * Shows a screen for choosing a colour theme and applies the choice to the app. onCreate picks the
 * current style before inflating, then fills a RecyclerView with one card per ThemeOption followed
 * by a single footer string. ThemeViewHolder paints each card's previews from a
 * TemperatureThemeMap and shows either a lock or a check. A click on an unlocked card goes through
 * selectTheme, which stores the theme, recolours the toolbar and status bar and shows a snackbar.
 * A click on a locked card opens a dialog about the achievement that unlocks it. The theme colour
 * value in selectedThemeId is also used as a list position, so the order of getThemeOptions must
 * match the ThemeColor values.
 */
package aplicacion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import com.google.android.material.snackbar.Snackbar;

import analytics.AnalyticsTracker;
import config.AppSettings;
import config.UnitFormatter;
import temas.Achievement;
import temas.AchievementRepository;
import temas.EnumLogro;
import temas.TemperatureThemeMap;
import temas.ThemeColor;
import temas.ThemeManager;
import temas.ThemeOption;
import utiles.AppUtils;
import utiles.DateTimeUtils;
import utiles.SpacingItemDecoration;

import java.util.ArrayList;

public class TemasActivity extends AppCompatActivity {

    /**
     * Created in onCreate; selectTheme calls it to redraw the row that was checked before.
     */
    private TemasActivity.ThemeAdapter adapter;
    /**
     * Holds the theme colour value, but it is compared with adapter positions and passed to
     * notifyItemChanged, so it works as the index of the checked row.
     */
    private int selectedThemeId;
    Context context;
    Resources resources;
    private Toolbar toolbar;
    private ThemeManager themeManager;
    private AppSettings settings;
    private AchievementRepository achievements;
    DrawerLayout drawerLayout;
    AnalyticsTracker analytics;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that all resources this activity loads use the locale chosen
        // by DateTimeUtils.
        super.attachBaseContext(DateTimeUtils.applyLocale(newBase));
    }

    /**
     * The hardware menu key toggles the side drawer. It acts on ACTION_UP so one press toggles
     * only once, and the event still goes to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //Si se pulsa el boton de menu se abre o se cierra el menu lateral
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP && drawerLayout != null){
            if(!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START);
            }else {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Requests a 32-bit window surface so the colour gradients on the theme cards render with
        // full colour depth.
        window.setFormat(PixelFormat.RGBA_8888);
    }


    /**Si el menu lateral esta abierto se cierra; si no, se cierra la activity*/
    @Override
    public void onBackPressed() {
        // drawerLayout can be null if the layout has no drawer, so it is checked before use.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            this.finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean phone;
        boolean landscape;

        themeManager = ThemeManager.getInstance(this);
        // The style must be set before super.onCreate and setContentView, otherwise the views
        // inflate with the manifest theme. Temperature 0 gives the theme's base style.
        setTheme(themeManager.getCurrentTheme().getThemeForTemperature(0).getStyleId());
        selectedThemeId = themeManager.getCurrentTheme().getThemeColor().getValue();

        //Analítica
        analytics = AnalyticsTracker.getInstance(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.temas_activity);

        //Toolbar
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        //Resources
        this.resources = getResources();
        this.achievements = AchievementRepository.getInstance(this);

        //Deteccion de dispositivo
        phone = !AppUtils.isTabletScreen(this);
        // Tablets in landscape get a back arrow and a two-column grid. Phones, or any device in
        // portrait, get the hamburger icon and a single column.
        landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        context = this;

        settings = AppSettings.getInstance(this);

        //Menu desplegable
        drawerLayout = findViewById(R.id.drawerLayout);

        //La toolbar hace de action bar
        setSupportActionBar(toolbar);

        // Toolbar
        if (!phone && landscape) {
            toolbar.setNavigationIcon(R.drawable.atras);
        }else {
            toolbar.setNavigationIcon(R.drawable.hamburguesa);
        }

        // The listener receives whether the screen is a tablet and so decides what the navigation
        // icon does.
        toolbar.setNavigationOnClickListener(new TemasNavigationListener(this, !phone));

        //RecyclerView
        RecyclerView recyclerView = findViewById(R.id.lista_temas);

        // Add padding/spacing
        if(!phone && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Two columns with 8dp of spacing, matching the GridLayoutManager span given on the
            // next line.
            recyclerView.addItemDecoration(new SpacingItemDecoration((int) AppUtils.dpToPx(8, this), 2));
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.addItemDecoration(new SpacingItemDecoration((int) AppUtils.dpToPx(8, this), 1));
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }

        // The list mixes types: every ThemeOption first, then one String as a footer. ThemeAdapter
        // tells them apart with instanceof.
        ArrayList<Object> temas = new ArrayList<>(themeManager.getThemeOptions());
        temas.add(resources.getString(R.string.pie_temas));
        adapter = new ThemeAdapter(temas);
        recyclerView.setAdapter(adapter);

        //Se refresca el logro
        Achievement achievement = achievements.getAchievement(EnumLogro.EXPERT);
        // Adds one step to the EXPERT achievement the first time this screen opens while that
        // achievement is still locked. The stored flag stops later visits from counting again.
        if(achievement.getUnlockedTime() == 0 && !settings.isLogro02Temas()) {
            settings.setLogro02Temas(true);
            achievements.updateProgress(this, EnumLogro.EXPERT, achievement.getProgress() + 1);
        }

    }


    //Al crear el menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the share menu layout and turns its share item into a trophy button that opens
        // the achievements screen.
        getMenuInflater().inflate(R.menu.share_mapa, menu);
        MenuItem memorita = menu.findItem(R.id.share);
        memorita.setVisible(true);
        memorita.setIcon(R.drawable.ic_trofeo_blanco);
        memorita.setTitle(R.string.logro);
        return true;
    }


    /** Al seleccionar algun item del menu*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the trophy item starts an activity, but the method returns true for every item, so
        // each selection is reported as handled.
        switch (item.getItemId()) {

            // ir a la activity de logro
            case R.id.share:
                Intent i = new Intent(this, LogroActivity.class);
                startActivity(i);
                break;

            default:
                break;
        }
        return true;
    }


    /**Se ejecuta cada vez que la activity se vuelve visible*/
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, unlike the screen tracking in onStart.
        AnalyticsTracker.getInstance(this).trackResume(this);
        // Records when the app was last opened.
        settings.markLastTimeOpen();
    }


    @Override
    protected void onStart() {
        super.onStart();
        analytics.trackScreen(this,"temas");
    }


    /**
     * Fills the five preview labels of a freshly inflated card with the values 10, 15, 20, 25 and
     * 30, formatted by UnitFormatter.
     */
    private void bindPriceLabels(View view) {
        TextView priceLabel10 = view.findViewById(R.id.textcard10);
        TextView priceLabel15 = view.findViewById(R.id.textcard15);
        TextView priceLabel20 = view.findViewById(R.id.textcard20);
        TextView priceLabel25 = view.findViewById(R.id.textcard25);
        TextView priceLabel30 = view.findViewById(R.id.textcard30);

        UnitFormatter unitFormatter = UnitFormatter.getInstance(context);

        priceLabel10.setText(unitFormatter.formatTemperatureGusts(10.0));
        priceLabel15.setText(unitFormatter.formatTemperatureGusts(15.0));
        priceLabel20.setText(unitFormatter.formatTemperatureGusts(20.0));
        priceLabel25.setText(unitFormatter.formatTemperatureGusts(25.0));
        priceLabel30.setText(unitFormatter.formatTemperatureGusts(30.0));

        // In landscape each label's bottom margin is halved with integer division, for example
        // 15px becomes 7px. It runs once per inflated card, because only the ThemeViewHolder
        // constructor calls it.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((ConstraintLayout.LayoutParams)priceLabel10.getLayoutParams()).bottomMargin = ((ConstraintLayout.LayoutParams)priceLabel10.getLayoutParams()).bottomMargin / 2;
            ((ConstraintLayout.LayoutParams)priceLabel15.getLayoutParams()).bottomMargin = ((ConstraintLayout.LayoutParams)priceLabel15.getLayoutParams()).bottomMargin / 2;
            ((ConstraintLayout.LayoutParams)priceLabel20.getLayoutParams()).bottomMargin = ((ConstraintLayout.LayoutParams)priceLabel20.getLayoutParams()).bottomMargin / 2;
            ((ConstraintLayout.LayoutParams)priceLabel25.getLayoutParams()).bottomMargin = ((ConstraintLayout.LayoutParams)priceLabel25.getLayoutParams()).bottomMargin / 2;
            ((ConstraintLayout.LayoutParams)priceLabel30.getLayoutParams()).bottomMargin = ((ConstraintLayout.LayoutParams)priceLabel30.getLayoutParams()).bottomMargin / 2;
        }
    }

    /**
     * R.attr.colorAccent and android.R.attr.statusBarColor are passed together in one attribute
     * array, which the lint rule for ResourceType flags.
     */
    @SuppressLint("ResourceType")
    private void selectTheme(int newThemeId, View cardView, ThemeOption item) {
        // The old value must be read before it is overwritten, so that the previously checked row
        // can be told to rebind and hide its check.
        int lastThemeId = selectedThemeId;
        selectedThemeId = newThemeId;
        adapter.notifyItemChanged(lastThemeId);

        // The newly chosen card is not rebound. Its check image is set directly through the view
        // that was clicked.
        ImageView selectedImage = cardView.findViewById(R.id.imagen_seleccion);

        if (item != null && themeManager != null) {
            themeManager.setTheme(this, item.getThemeColor());
            // Marks the session as ready once a theme has been applied.
            settings.setSessionReady(true);

            //Toolbar
            TypedArray ta = obtainStyledAttributes(
                    themeManager.getCurrentTheme().getThemeForTemperature(0).getStyleId(),
                    new int[] { R.attr.colorAccent, android.R.attr.statusBarColor });
            // Reads colours from the new theme's base style: index 0 is the accent colour used for
            // the toolbar, and index 1 is the status bar colour. Black is used if an attribute is
            // missing.
            toolbar.setBackgroundColor(ta.getColor(0, Color.BLACK));
            // setStatusBarColor exists only from API 21.
            if(Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.setStatusBarColor(ta.getColor(1, Color.BLACK));
            }
            // A TypedArray must be recycled after it has been read.
            ta.recycle();

            selectedImage.setVisibility(View.VISIBLE);

            //Cada vez que se cambie de tema sale el ok de seleccion visible y se hace un feedback informativo
            if (Build.VERSION.SDK_INT >= 23) {
                // On API 23 and above the check mark is animated. Below that, a static drawable is
                // shown.
                AnimatedVectorDrawableCompat avdPath = AnimatedVectorDrawableCompat.create(this, R.drawable.ok_animado);
                if (avdPath != null) {
                    selectedImage.setImageDrawable(avdPath);
                    avdPath.start();
                }
            } else {
                selectedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ok));
            }

            //Se muestra un mensaje informativo de que se ha aplicado el tema
            View rootView = findViewById(android.R.id.content);
            if (rootView != null) {
                // The snackbar shows the chosen theme's title. Its text is forced to white so it
                // stays readable on the snackbar's dark background.
                Snackbar snackbar = Snackbar.make(
                        rootView,
                        item.getTitleRes(),
                        Snackbar.LENGTH_SHORT);
                TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                if (snackBarTextView != null) {
                    snackBarTextView.setTextColor(Color.WHITE);
                }
                snackbar.show();
            }
        }

    }



    //Adaptador de la lista de temas
    class ThemeAdapter extends RecyclerView.Adapter<TemasActivity.ThemeAdapter.LabelViewHolder> {

        /**
         * Mixed list: ThemeOption items use view type 0, and anything else, in practice the footer
         * String, uses view type 1.
         */
        private final ArrayList<Object> items;
        final TemasActivity activity = TemasActivity.this;

        ThemeAdapter(ArrayList<Object> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            if(items.get(position) instanceof ThemeOption) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public TemasActivity.ThemeAdapter.LabelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if(viewType == 0) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_tema, viewGroup, false);
                return new TemasActivity.ThemeAdapter.ThemeViewHolder(view);
            } else {
                // The footer is built in code: 16dp grey text with 10dp margins on every side,
                // filling the row width.
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(Color.parseColor("#4a4a4a"));
                int margins = (int) AppUtils.dpToPx(10, context);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(margins, margins, margins, margins);
                textView.setLayoutParams(params);
                return new TemasActivity.ThemeAdapter.LabelViewHolder(textView);
            }
        }

        @Override
        public void onBindViewHolder(TemasActivity.ThemeAdapter.LabelViewHolder labelViewHolder, int position) {
            // Type 0 rows are always created as ThemeViewHolder, so the cast is safe. Other rows
            // are plain TextViews that receive the String.
            if (getItemViewType(position) == 0) {
                ThemeOption option = (ThemeOption) items.get(position);
                ((TemasActivity.ThemeAdapter.ThemeViewHolder) labelViewHolder).bind(position, option);
            } else {
                String label = (String) items.get(position);
                TextView textView = (TextView) labelViewHolder.itemView;
                textView.setText(label);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Base holder for the footer row; ThemeViewHolder extends it so both types fit the
         * adapter's one holder type.
         */
        class LabelViewHolder extends RecyclerView.ViewHolder {

            LabelViewHolder(View view) {
                super(view);
            }
        }


        public class ThemeViewHolder extends ThemeAdapter.LabelViewHolder implements View.OnClickListener {

            private final TextView themeLabel;
            private final AppCompatImageView trophyIcon;
            private final TextView achievementLabel;
            private final AppCompatImageView selectionImage;
            private ThemeOption item;
            int position;
            /**
             * The achievement that unlocks this card's theme, fetched again on each bind and read
             * by onClick.
             */
            private Achievement progress;
            final ThemeAdapter adapter = ThemeAdapter.this;


            ThemeViewHolder(View view) {
                super(view);
                selectionImage = view.findViewById(R.id.imagen_seleccion);
                themeLabel = view.findViewById(R.id.label_tema);
                achievementLabel = view.findViewById(R.id.label_logro);
                trophyIcon = view.findViewById(R.id.logro_icon);

                // Labels are filled at creation rather than in bind because their text does not
                // depend on the theme.
                bindPriceLabels(view);

                view.setOnClickListener(this);
            }


            void bind(int position, ThemeOption item) {
                this.position = position;
                this.item = item;

                ViewCompat.setElevation(itemView, AppUtils.dpToPx(0, context));

                progress = achievements.getAchievement(item.getAchievement());

                TemperatureThemeMap themeMap = new TemperatureThemeMap(context, item.getThemeColor());
                // The card's first child holds the preview views by index: children 0–4 are
                // gradient tiles, child 5 is an extra tile, and children 6–10 are the value
                // labels.
                ViewGroup cardsViewGroup = (ViewGroup) ((ViewGroup) itemView).getChildAt(0);

                for(int i = 0; i < 5; i++) {
                    View cardView = cardsViewGroup.getChildAt(i);
                    // Tile i shows the gradient for temperature 10 + 5i, so tiles 0 to 4 use 10,
                    // 15, 20, 25 and 30.
                    cardView.setBackgroundResource(themeMap.getThemeForTemperature(10 + i * 5).getGradientRes());
                }

                // The sixth tile uses the gradient this map returns for temperature -2000.
                cardsViewGroup.getChildAt(5).setBackgroundResource(themeMap.getThemeForTemperature(-2000).getGradientRes());

                for(int i = 6; i < 11; i++) {
                    TextView priceLabel = (TextView) cardsViewGroup.getChildAt(i);
                    // Label i takes its text colour from temperature 11 + 6(i − 6). For example, i
                    // = 8 gives 23.
                    priceLabel.setTextColor(themeMap.getThemeForTemperature(11 + (i - 6) * 6).getTextColor());
                }

                //Si el progreso es 0 entonces esta bloqueado por lo tanto sale un candado como imagen de seleccion
                if (progress.getUnlockedTime() == 0) {
                    selectionImage.setVisibility(View.VISIBLE);
                    selectionImage.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.delete_lock, null));
                    trophyIcon.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.ic_trofeo_gris, null));
                } else {
                    trophyIcon.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.ic_trofeo, null));
                    //Si no esta bloqueado y estoy en el tema que se esta aplicando se me pone el check
                    if (position == selectedThemeId) {
                        //Se controla de nuevo la version del dispositivo y si es igual o superior a la 23 se hace la animacion vectorial
                        if (Build.VERSION.SDK_INT >= 23) {
                            AnimatedVectorDrawableCompat avdPath = AnimatedVectorDrawableCompat.create(context, R.drawable.ok_animado);
                            if (avdPath != null) {
                                selectionImage.setImageDrawable(avdPath);
                                selectionImage.setVisibility(View.VISIBLE);
                                avdPath.start();
                            }
                        }
                        //Si es menor código normal
                        else {
                            selectionImage.setImageResource(R.drawable.ok);
                            selectionImage.setVisibility(View.VISIBLE);
                        }
                    }
                    //Si no es el que estoy aplicando pues no se muestra nada
                    else {
                        // Views are recycled, so the check must be hidden explicitly or it could
                        // appear on a different card.
                        selectionImage.setVisibility(View.GONE);
                    }
                }

                themeLabel.setText(item.getTitleRes());
                achievementLabel.setText(progress.getName(context));
            }


            @Override
            public void onClick(View view) {
                // Clicking the theme that is already selected does nothing.
                if (position == selectedThemeId) return;

                Achievement currentAchiement = progress;

                // Uses <= 0 as the locked test. The dialog title is the achievement name, and the
                // message adds its hint. The positive button leads to the achievements screen.
                if (currentAchiement.getUnlockedTime() <= 0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    CharSequence achievement = achievementLabel.getText();
                    alertDialog.setTitle(achievement);
                    alertDialog.setMessage(String.format(resources.getString(R.string.logro_bloqueado), achievement) + "\n\n" + progress.getHint(context));

                    alertDialog.setNegativeButton(android.R.string.ok, new LockedThemeOkListener(this));
                    alertDialog.setPositiveButton(R.string.logro, new TemaLogroClickListener(this));

                    alertDialog.create().show();
                } else {
                    // The row position doubles as the theme index, both for applying the theme and
                    // for the analytics event name taken from ThemeColor.fromIndex.
                    selectTheme(position, view, item);
                    analytics.trackEvent("temas", ThemeColor.fromIndex(position).name().toLowerCase());
                }
            }
        }
    }


}
