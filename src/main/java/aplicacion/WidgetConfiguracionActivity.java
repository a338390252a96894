/*
 * Configuration screen for a home-screen weather widget, used both when a widget is first placed
 * and when an existing one is edited. onCreate picks the widget type and starting colors: from the
 * provider class for a new widget, or from the stored WidgetData otherwise. It then fills the
 * location list and wires the radio groups, seek bar and expandable sections. Each choice updates
 * fields shared across the class, and updatePreview renders them into a live RemoteViews preview.
 * saveWidget stores the choices, returns RESULT_OK with the widget id and refreshes all widgets.
 */
package aplicacion;

import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import aplicacion.tiempo.R;

import analytics.AnalyticsTracker;

import java.util.ArrayList;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import temas.ThemeManager;

import utiles.AppUtils;
import utiles.DateTimeUtils;

import widgets.WidgetData;
import widgets.WidgetListAdapter;
import widgets.WidgetRepository;
import widgets.WidgetTipo;
import widgets.WidgetUpdater;

public class WidgetConfiguracionActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Color choices carried into WidgetData and the preview; onCreate maps textColorIndex 0 to 3
     * and iconColorIndex 0 to 2 onto radio buttons.
     */
    int textColorIndex = 0, iconColorIndex = 0;
    /**
     * Background color with its alpha; it starts as white at alpha 250, which the seek bar shows
     * as step 25 and 100%.
     */
    int alphaColor = AppUtils.withAlpha(Color.WHITE, 250);
    private String opacityLabel;
    private TextView percentIndicator;
    /**
     * Location id and locality used by the preview and the saved widget; selectLocality sets both
     * together.
     */
    MeteoID meteoId;
    SavedLocation selectedLocality;
    private LocationManager localityManager;
    /**
     * Locations in the same order as the picker filters built by populateLocations, so one list
     * position indexes both.
     */
    ArrayList<SavedLocation> localities;
    WidgetListAdapter locationPicker;
    AnalyticsTracker analytics;
    private WidgetRepository widgetStore;
    private WidgetUpdater widgetUpdater;
    /**
     * widgetId is the home-screen widget being configured; widgetType is a WidgetTipo id that
     * selects the branch in updatePreview.
     */
    private int widgetId, widgetType;
    private FrameLayout previewContainer;
    /**
     * Views of the current preview, rebuilt by updatePreview for each known widget type.
     */
    private RemoteViews remoteViews;
    /**
     * True when the selected locality is a live one; it is passed to every fill call in
     * updatePreview.
     */
    private boolean currentLocation;
    TextView selectedLocalityView;
    Button createButton;

    /**
     * Seek bar handler for background opacity: steps 0 to 25 map to alpha step*10, so step 10
     * gives alpha 100, which reads as 40%.
     */
    private class AlphaSeekBarListener implements
            SeekBar.OnSeekBarChangeListener
    {
        Context context;

        public AlphaSeekBarListener(Context ctx) {
            this.context = ctx;
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The preview is rebuilt once, when the finger lifts, not on every step of the drag.
            updatePreview(meteoId);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user changes alter alphaColor, so the setProgress call in onCreate does not;
            // the red, green and blue parts are kept and only alpha is replaced.
            if (fromUser) {
                alphaColor = Color.argb(progress*10, Color.red(alphaColor), Color.green(alphaColor), Color.blue(alphaColor));
                // The percentage is step*10/2.5: step 25 gives 250/2.5 = 100%.
                String porcentaje = ((int)(progress*10/2.5)) +"% "+ opacityLabel;
                percentIndicator.setText(porcentaje);
            }
        }

    }

    /**
     * Stores the current choices as a new WidgetData, pins a chosen locality that is neither fixed
     * nor live, returns RESULT_OK carrying the widget id, refreshes all widgets and closes the
     * screen.
     */
    private void saveWidget() {
        analytics.sendEvent("widget", "CREAR_"+ WidgetTipo.fromId(widgetType).name().toLowerCase());

        WidgetData nuevoWidget = new WidgetData(widgetId, meteoId, widgetType, alphaColor, textColorIndex, iconColorIndex, selectedLocality.isLive());  //agrega un nuevo widget, con su ID:

        widgetStore.addWidget(this, nuevoWidget);

        // Only ordinary saved localities get pinned; fixed and live ones are left as they are.
        if (selectedLocality != null && !selectedLocality.isFixed() && !selectedLocality.isLive())
            localityManager.setPinned(this, selectedLocality, true);

        Intent intent = new Intent();

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK with EXTRA_APPWIDGET_ID tells the widget host that configuration succeeded;
        // every other exit keeps the RESULT_CANCELED set in onCreate.
        setResult(RESULT_OK, intent);
        widgetUpdater.updateAllWidgets();
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the locale from DateTimeUtils.applyLocale so resources load
        // in that locale.
        super.attachBaseContext(DateTimeUtils.applyLocale(base));
    }

    /**
     * Handles the create button and three expandable sections (fondo, icono, letra). Each header
     * toggles its selected state. Expanding turns its arrow to 180 degrees, shows the panel and
     * animates its height up from 0. Collapsing turns the arrow back and animates the height down
     * to 0, with a listener attached to that animation.
     */
    @Override
    public void onClick(View v) {
        final int idView = v.getId();
        final View view;

        if (idView==R.id.crear_widget_button) {
            saveWidget();
        } else if (idView==R.id.fondo) {
            v.setSelected(!v.isSelected());
            view = findViewById(R.id.fondo_desplegadas);
            if (v.isSelected()) {
                findViewById(R.id.mutable3).setRotation(180);
                view.setVisibility(View.VISIBLE);
                // The background panel opens to a fixed 96dp, unlike the other two, which open to
                // their header's height; the scroll view then jumps to the panel's top.
                final ValueAnimator slideAnimator =
                        AppUtils.animateHeight(0, (int)AppUtils.dpToPx(96, this), view);
                slideAnimator.start();
                ((NestedScrollView)findViewById(R.id.nscrollview)).scrollTo(0, (int)view.getY());
            } else {
                findViewById(R.id.mutable3).setRotation(0);
                final ValueAnimator slideAnimator =
                        AppUtils.animateHeight(view.getHeight(), 0, view);
                slideAnimator.addListener(new WidgetConfigHideAnimatorA(this, view));
                slideAnimator.start();
            }
        } else if (idView==R.id.icono) {
            v.setSelected(!v.isSelected());
            view = findViewById(R.id.icono_desplegadas);
            if (v.isSelected()) {
                findViewById(R.id.mutable2).setRotation(180);
                view.setVisibility(View.VISIBLE);
                // The icon panel opens to the header's height, then the scroll view moves to the
                // bottom to bring it into view.
                final ValueAnimator slideAnimator = AppUtils.animateHeight(0, v.getHeight(), view);
                slideAnimator.start();
                ((NestedScrollView)findViewById(R.id.nscrollview)).fullScroll(View.FOCUS_DOWN);
            } else {
                findViewById(R.id.mutable2).setRotation(0);
                final ValueAnimator slideAnimator = AppUtils.animateHeight(view.getHeight(), 0, view);
                slideAnimator.addListener(new WidgetConfigHideAnimatorB(this, view));
                slideAnimator.start();
            }
        } else if (idView==R.id.letra) {
            v.setSelected(!v.isSelected());
            view = findViewById(R.id.letras_desplegadas);
            if (v.isSelected()) {
                findViewById(R.id.mutable).setRotation(180);
                view.setVisibility(View.VISIBLE);
                final ValueAnimator slideAnimator =
                        AppUtils.animateHeight(0, v.getHeight(), view);
                slideAnimator.start();
            } else {
                findViewById(R.id.mutable).setRotation(0);
                final ValueAnimator slideAnimator =
                        AppUtils.animateHeight(view.getHeight(), 0, view);
                slideAnimator.addListener(new WidgetConfigHideAnimatorC(this, view));
                slideAnimator.start();
            }
        }
    }

    /**
     * Exits early when started without extras (finish) or with no saved locations (opens
     * InicialActivity). A widgetId extra of 0 means a new widget: its id comes from
     * EXTRA_APPWIDGET_ID and its type from the provider class. A nonzero widgetId means editing a
     * stored widget, whose settings are reloaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the inflated layout uses it.
        setTheme(ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(0).getStyleId());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        analytics = AnalyticsTracker.getInstance(this);
        setContentView(R.layout.widget_config);
        // Set early so that leaving the screen any way other than saveWidget reports a cancelled
        // configuration to the widget host.
        setResult(RESULT_CANCELED);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        opacityLabel = getResources().getString(R.string.opacidad);
        percentIndicator = (TextView) findViewById(R.id.percent_indicator);
        previewContainer = (FrameLayout) findViewById(R.id.widget_preview_container);

        Bundle extras = getIntent().getExtras();    //obtiene de quien nos llamo todos los extras que le transfirieron
        localityManager = LocationManager.getInstance(this);
        widgetStore = WidgetRepository.getInstance(this);
        widgetUpdater = new WidgetUpdater(this);
        createButton = (Button) findViewById(R.id.crear_widget_button);

        if (extras != null) {   //si nos llamaron
            if (localityManager.size()>0) { //si hay alguna ubicación
                widgetId = extras.getInt("widgetId", 0);    //0 si no encuentra el extra
                boolean isc = false;  //widget nuevo (true) o configuración de uno existente (false)
                if (widgetId == 0) {
                    widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

                    // The widget type follows from the provider's class name. A class not listed
                    // below leaves widgetType at 0.
                    String whichClass = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetInfo(widgetId).provider.getClassName();   //widgets.Widget...

                    switch (whichClass) {
                        case "widgets.WidgetPequeno":
                            widgetType = WidgetTipo.PEQUENO.getId();
                            break;
                        case "widgets.WidgetMediano":
                            widgetType = WidgetTipo.MEDIANO.getId();
                            break;

                        case "widgets.WidgetReloj":
                            // The clock stores the bare value 250 in alphaColor; the clock radio
                            // group later checks fondo_tema when alphaColor equals 250.
                            widgetType = WidgetTipo.RELOJ.getId(); alphaColor=250;
                            break;
                        case "widgets.WidgetDigital":
                            widgetType = WidgetTipo.DIGITAL.getId();
                            break;
                        case "widgets.WidgetNano":
                            // Nano and Luna start with textColorIndex 1 and hide the
                            // letra_colorwhite and letra_colorblack options and their images; Nano
                            // also gets its own background color at alpha 102.
                            widgetType = WidgetTipo.NANO.getId(); textColorIndex =1;
                            findViewById(R.id.letra_colorwhite).setVisibility(View.GONE);   //quito colores letra
                            findViewById(R.id.letra_colorblack).setVisibility(View.GONE);
                            alphaColor = AppUtils.withAlpha(Color.parseColor("#4C4C4C"), 102);
                            findViewById(R.id.imagen_letra_colorwhite).setVisibility(View.GONE);
                            findViewById(R.id.imagen_letra_colorblack).setVisibility(View.GONE);
                            break;
                        case "widgets.WidgetMicro":
                            widgetType = WidgetTipo.MICRO.getId();
                            break;
                        case "widgets.WidgetGrande":
                            widgetType = WidgetTipo.GRANDE.getId();
                            break;

                        case "widgets.WidgetLuna":
                            widgetType = WidgetTipo.LUNA.getId(); textColorIndex =1;
                            findViewById(R.id.letra_colorwhite).setVisibility(View.GONE);   //quito colores letra
                            findViewById(R.id.letra_colorblack).setVisibility(View.GONE);
                            findViewById(R.id.imagen_letra_colorwhite).setVisibility(View.GONE);
                            findViewById(R.id.imagen_letra_colorblack).setVisibility(View.GONE);
                            break;
                    }
                    // isc marks a new widget, so the end of onCreate selects the first entry of
                    // localities.
                    isc = true;
                } else {

                    createButton.setText(android.R.string.ok);
                    // Editing restores every stored choice; if selectedLocality ends up null, the
                    // label below falls back to the first visible location's name.
                    WidgetData data = widgetStore.findById(widgetId);
                    meteoId = data.getLocation();
                    widgetType = data.getType().getId();
                    alphaColor = data.getBackgroundColor();
                    textColorIndex = data.getFontColor();
                    iconColorIndex = data.getIcon();    //0, 1, 2
                    selectedLocality = localityManager.getLocation(meteoId);
                }

                // The adapter must exist before populateLocations runs, because that method passes
                // it the filters.
                locationPicker = new WidgetListAdapter(this, 0, false, widgetStore.getWidgets(), localityManager.getLocations());
                populateLocations();
                selectedLocalityView = (TextView) findViewById(R.id.localidad_seleccionada);
                if (selectedLocality != null)
                    selectedLocalityView.setText(selectedLocality.getName());
                else
                    selectedLocalityView.setText(localityManager.getVisible().get(0).getName());

                findViewById(R.id.localidad).setOnClickListener(new WidgetLocationClickListener(this));
                createButton.setOnClickListener(this);

                RadioGroup color_letra;
                color_letra = (RadioGroup) findViewById(R.id.grupo_letra);

                // Alpha is shown as a percentage of 250: alpha 250 gives 100%, and alpha 102 gives
                // 40.8, truncated to 40%.
                String porcentaje = ((int)(Color.alpha(alphaColor)/2.5)) +"% "+ opacityLabel;
                percentIndicator.setText(porcentaje);

                View letra = findViewById(R.id.letra);
                View icono = findViewById(R.id.icono);
                View fondo = findViewById(R.id.fondo);
                if (widgetType == WidgetTipo.RELOJ.getId()) {
                    //el reloj solo elige el fondo, sin opciones de letra, icono ni color de fondo
                    RadioGroup config_reloj = (RadioGroup) findViewById(R.id.config_reloj);
                    config_reloj.setVisibility(View.VISIBLE);
                    // Only the bare 250 set for new clocks checks fondo_tema; any other value
                    // checks fondo_gris.
                    config_reloj.check(alphaColor == 250 ? R.id.fondo_tema : R.id.fondo_gris);
                    config_reloj.setOnCheckedChangeListener(new WidgetThemeListener(this));
                    letra.setVisibility(View.GONE);
                    icono.setVisibility(View.GONE);
                    fondo.setVisibility(View.GONE);
                } else {
                    letra.setOnClickListener(this);
                    icono.setOnClickListener(this);
                    fondo.setOnClickListener(this);
                    RadioGroup color_fondo = (RadioGroup) findViewById(R.id.grupo_color_fondo);
                    // The background counts as white only when red, green and blue are all 255,
                    // whatever the alpha; anything else checks the gray option.
                    color_fondo.check(Color.red(alphaColor) == 255 && Color.blue(alphaColor) == 255 && Color.green(alphaColor) == 255
                            ? R.id.color_fondo_blanco : R.id.color_fondo_gris);
                    color_fondo.setOnCheckedChangeListener(new WidgetBackgroundListener(this));
                }

                // Text index 0 checks letra_colorwhite, 1 checks letra_white, 2 checks
                // letra_black, and any other value checks letra_colorblack.
                color_letra.check(textColorIndex==0 ? R.id.letra_colorwhite : (textColorIndex ==1 ? R.id.letra_white : (textColorIndex ==2 ? R.id.letra_black : R.id.letra_colorblack)));
                // Listeners are attached after the initial check, so restoring the saved choice
                // does not fire them.
                color_letra.setOnCheckedChangeListener(new TextColorChangeListener(this));

                RadioGroup color_icono;
                color_icono = (RadioGroup) findViewById(R.id.grupo_icono);
                // Icon index 0 checks icono_color, 1 checks icono_white, and any other value
                // checks icono_black.
                color_icono.check(iconColorIndex==0 ? R.id.icono_color : (iconColorIndex ==1 ? R.id.icono_white : R.id.icono_black));
                color_icono.setOnCheckedChangeListener(new IconColorChangeListener(this));

                SeekBar alphaBar = (SeekBar) findViewById(R.id.alpha_bar);
                int alpha = Color.alpha(alphaColor);
                // Range 0 to 25 with alpha = step*10, so the stored alpha is divided by 10 using
                // integer division; for example, 102 becomes step 10.
                alphaBar.setMax(25);    //de 0 a 25
                alphaBar.setProgress(alpha/10); //ahora el progress transparencia cambia al escalar de 0 a 25
                alphaBar.setOnSeekBarChangeListener(new AlphaSeekBarListener(this));
                WallpaperManager wallPaperManager = WallpaperManager.getInstance(this);
                ImageView previewBg = (ImageView) findViewById(R.id.widget_preview_bg);

                // Preview backdrop: the current wallpaper, else the system built-in one on API
                // levels above KitKat, else the bundled fondo drawable; any exception moves on to
                // the next fallback.
                try {
                    previewBg.setImageDrawable(wallPaperManager.getDrawable());
                } catch (Exception e) {

                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                            previewBg.setImageDrawable(wallPaperManager.getBuiltInDrawable());
                        else previewBg.setImageResource(R.drawable.fondo);
                    } catch (Exception ex) {
                        previewBg.setImageResource(R.drawable.fondo);
                    }
                }

                // selectLocality runs last because updatePreview needs widgetType, the colors,
                // previewContainer and widgetUpdater already set.
                if(isc) selectLocality(localities.get(0));
                else selectLocality(selectedLocality);
            } else {
                startActivity(new Intent(this, InicialActivity.class));
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes localities, which has the same order as the picker filters.
        selectLocality(localities.get(position));
    }

    @Override
    protected void onStart() {
        super.onStart();
        analytics.sendScreen(this, "widget_configuration");   //método para reportar 'pantallas' a Analytics con el nombre que sea
    }

    /**
     * Builds the picker labels in the same order as localities, plus one final search entry.
     * Without a primary location, the stored order is kept and no row is preselected. Otherwise
     * each live location is moved to the front, labelled with the ubicacion_actual string, and row
     * 0 is preselected. Example: A, live L, B gives L, A, B with labels ubicacion_actual, A, B,
     * Buscador.
     */
    public void populateLocations() {
        int initialIndex = -1, localitiesSize = localityManager.size(), position = 0;
        CharSequence[] filters = new CharSequence[localitiesSize +1];    //+1 para el buscador
        localities = new ArrayList<>();

        if (localityManager.getPrimary() == null) { //si es null no hay ninguna "fixed"
            localities.addAll(localityManager.getLocations());
            for(SavedLocation c : localities) {
                filters[position++] = c.getName();
            }
        } else {

            for (int n = 0; n < localitiesSize; n++) {
                SavedLocation locationName = localityManager.getLocationAt(n);
                if (locationName.isLive()) {
                    localities.add(0, locationName);
                    initialIndex = 0;
                } else {
                    localities.add(locationName);
                }
            }
            for (SavedLocation c : localities) {
                if (!c.isLive()) {
                    filters[position++] = c.getName();
                } else {
                    filters[position++] = getString(R.string.ubicacion_actual);
                }
            }
        }
        // The last slot, one past the localities, always holds the search entry.
        filters[localitiesSize] = "Buscador";
        locationPicker.setFilters(filters, initialIndex);
    }

    /**
     * Takes the search result, but acts only while the fragment tagged Buscador exists. It removes
     * that fragment and hides its container. With a non-null id it selects and shows that
     * location; a null id just closes the search. The create button is shown again in both cases.
     */
    public void onSearchResult(MeteoID id) {
        Fragment f = getSupportFragmentManager().findFragmentByTag("Buscador");
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(f);
            ft.commit();
            findViewById(R.id.contenedor_buscador).setVisibility(View.GONE);    //oculta el contenedor del buscador
            if (id != null) {
                SavedLocation selected = localityManager.getLocation(id);
                selectLocality(selected);
                selectedLocalityView.setText(selected.getName());
            }
            createButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters: updatePreview reads selectedLocality and currentLocation, so both are set
     * before it runs.
     */
    void selectLocality(SavedLocation locality) {
        meteoId = locality.getId();
        selectedLocality = locality;
        currentLocation = selectedLocality.isLive();
        updatePreview(meteoId);
    }

    /**
     * Picks the layout and fill method for widgetType, rebuilds remoteViews, then inflates them
     * centered in previewContainer. Each preview is 80dp per unit of the type's width and height,
     * so a type reporting 4 by 2 gets 320 by 160 dp.
     */
    public void updatePreview(MeteoID id) {
        WidgetTipo whatType = WidgetTipo.fromId(widgetType);

        switch (whatType) {
            case PEQUENO:
                remoteViews = new RemoteViews(getPackageName(), R.layout.widget);

                widgetUpdater.fillSmallWidget(id, remoteViews, widgetId, alphaColor, textColorIndex, iconColorIndex,
                        true, selectedLocality.getName(), currentLocation);
                break;
            case MEDIANO:
                remoteViews = new RemoteViews(getPackageName(), R.layout.widget_mediano);

                widgetUpdater.fillMediumWidget(id, remoteViews, widgetId, alphaColor, textColorIndex, iconColorIndex,
                        true, selectedLocality.getName(), currentLocation);
                // The medium, digital and large previews clear the click intent on wgt_reloj.
                remoteViews.setOnClickPendingIntent(R.id.wgt_reloj, null);
                break;

            case RELOJ:
                remoteViews = new RemoteViews(getPackageName(), R.layout.widget_reloj);

                widgetUpdater.fillRelojWidget(id, remoteViews, widgetId, alphaColor,
                        true, selectedLocality.getName(), currentLocation);
                break;
            case DIGITAL:
                remoteViews = new RemoteViews(getPackageName(), R.layout.widget_digital);

                widgetUpdater.fillDigitalWidget(id, remoteViews, widgetId, alphaColor, textColorIndex, iconColorIndex,
                        true, selectedLocality.getName(), currentLocation);
                remoteViews.setOnClickPendingIntent(R.id.wgt_reloj, null);
                break;

            case NANO:
                remoteViews = new RemoteViews(getPackageName(), R.layout.widget_nano);

                widgetUpdater.fillNanoWidget(id, remoteViews, widgetId, alphaColor, textColorIndex, iconColorIndex,
                        true, currentLocation);
                break;
            case MICRO:
                remoteViews = new RemoteViews(getPackageName(), R.layout.widget_micro);

                widgetUpdater.fillMicroWidget(id, remoteViews, widgetId, alphaColor, textColorIndex, iconColorIndex,
                        true, currentLocation);
                break;
            case GRANDE:
                remoteViews = new RemoteViews(getPackageName(), R.layout.widget_grande);

                widgetUpdater.fillGrandeWidget(id, remoteViews, widgetId, alphaColor, textColorIndex, iconColorIndex,
                        true, selectedLocality.getName(), currentLocation);
                remoteViews.setOnClickPendingIntent(R.id.wgt_reloj, null);
                break;

            case LUNA:
                remoteViews = new RemoteViews(getPackageName(), R.layout.widget_luna);

                widgetUpdater.fillLunaWidget(id, remoteViews, widgetId, alphaColor, textColorIndex, iconColorIndex,
                        true, currentLocation);
                break;
            default:
                break;
        }

        // The old preview is removed before the new one is added, so the container holds one view.
        previewContainer.removeAllViews();
        View preview = remoteViews.apply(getApplicationContext(), previewContainer);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        previewContainer.addView(preview, params);
        // The size is set after addView, on the params the container now holds.
        preview.getLayoutParams().width =
                (int)(AppUtils.dpToPx(80, this) * whatType.getWidth());
        preview.getLayoutParams().height =
                (int)(AppUtils.dpToPx(80, this) * whatType.getHeight());
    }
}
