/*
 * Shows a Google map with an animated sequence of forecast image frames on top, plus a toolbar
 * title for the chosen map type, play or step controls, colour-scale legends and a drawer for
 * picking layers. onCreate wires the views, reads the intent extras and asks for the map
 * asynchronously. onMapReady(GoogleMap) then picks the map type, centres the camera once and adds
 * a marker. It builds a TimelineOverlay from the cached MapCache, or starts a load whose result
 * arrives in onMapReady(boolean). The overlay reports frame changes through onMapFrameChanged. The
 * frame index, map type index, cache and overlay are shared fields, and listener objects given
 * this activity call its package-visible methods.
 */
package aplicacion;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ads.AdManager;

import analytics.AnalyticsTracker;

import aplicacion.tiempo.R;

import config.AppSettings;

import deepLink.ResultDeepLink;

import java.util.ArrayList;
import java.util.HashMap;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import mapas.MapCache;
import mapas.MapCallback;
import mapas.MapImage;
import mapas.MapasManager;
import mapas.TipoMapa;
import mapas.Timeline;
import mapas.TimelineOverlay;

import requests.RequestManager;
import requests.RequestTag;

import temas.Achievement;
import temas.AchievementRepository;
import temas.EnumLogro;
import temas.ThemeManager;

import utiles.AppUtils;
import utiles.ColorBarView;
import utiles.CustomHorizontalScrollView;
import utiles.DateTimeUtils;
import utiles.HorizontalTimeline;
import utiles.Share;
import utiles.SystemCompat;

public class MapaImagenActivity extends AppCompatActivity implements OnMapReadyCallback, MapCallback {
    /**
     * Bundle keys under which the current frame index and the first-load flag survive recreation,
     * written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String PROGRESS_KEY = "progresoActual";
    private static final String MAPA_CARGA_KEY = "firstMapLoad";
    /**
     * Stays null until onMapReady(GoogleMap) assigns it, so the methods that dereference it only
     * run safely after the map is ready.
     */
    GoogleMap googleMap;
    /**
     * Index of the frame currently shown; onMapFrameChanged sets it, reloadMapLayers resets it to
     * 0, and it is passed to each new TimelineOverlay as its starting frame.
     */
    int progress = 0;
    /**
     * Starts true and is cleared the first time the map becomes ready, so the camera is centred on
     * the location only once; it is saved so recreation does not recentre the camera.
     */
    private boolean firstLoad = true;
    boolean isLargeScreen;
    private SystemCompat systemCompat;
    Timeline mapManager;
    HorizontalTimeline playbackController;
    AppSettings settings;
    FloatingActionButton layersFab;
    ProgressBar progressBar;
    CustomHorizontalScrollView progressScroll;
    View shadowView;
    View legendsButton;
    ImageButton playButton;
    /**
     * Set to true whenever the play button is tapped.
     */
    boolean playPressed = false;
    boolean autoPlayPending = false;
    private ThemeManager themeManager;
    Resources resources;
    private ResultDeepLink deepLinkResult;
    private MeteoID meteoId;
    private SavedLocation currentLocation;
    AnalyticsTracker analytics;
    private MapCache layerConfig;
    private TipoMapa mapType;
    /**
     * Integer form of the selected map type, turned into mapType through TipoMapa.fromValue; in
     * setupLayerSelectors the values 8 and 10 to 13 open the maritime tab.
     */
    int mapTypeIndex;
    /**
     * Copied from the satellite-view setting; onMapReady uses it to choose the hybrid map type
     * over the normal one.
     */
    boolean darkMode;
    LinearLayout legendLayout;
    DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private MapasManager layerLoader;
    /**
     * Compared with lastCameraPosition in onCameraChanged to tell a zoom change from a pan.
     */
    CameraPosition cameraPosition;
    CameraPosition lastCameraPosition;
    private TimelineOverlay layerOverlay;
    private TextView timeLabel;

    /**
     * On tall or large screens the legend views are rebuilt in place. Otherwise the button is
     * marked selected and the panel is slid away with animateLegends. It is only called from
     * onMapFrameChanged while the legend layout is visible.
     */
    private void toggleLegends() {
        if (AppUtils.isTallScreen(this) || isLargeScreen) {
            buildLegends();
        } else {
            legendsButton.setSelected(true);
            animateLegends();
        }
    }

    /**
     * Does nothing until both camera positions are known. Both branches stop playback, reset the
     * play button and show the progress bar. Only a zoom change also calls unloadExcept on the
     * current frame and preloads 2 frames around it. onMapCleared then registers a new map-loaded
     * callback.
     */
    final void onCameraChanged() {
        if (cameraPosition == null || lastCameraPosition == null) return;
        // A zoom change requires the current frame to be reloaded
        if (cameraPosition.zoom != lastCameraPosition.zoom) {
            playbackController.cancelAnimation();
            playButton.setSelected(false);
            progressBar.setVisibility(View.VISIBLE);
            mapManager.unloadExcept(progress);
            if (layerOverlay != null) {
                layerOverlay.preload(progress, 2);
            }
        } else {
            playbackController.cancelAnimation();
            playButton.setSelected(false);
            progressBar.setVisibility(View.VISIBLE);
        }
        onMapCleared();
    }

    /**
     * Factory for the update listener that animateLegends attaches to its ValueAnimator.
     */
    final ValueAnimator.AnimatorUpdateListener createAnimatorListener() {
        return new MapaAnimationUpdateListener(this);
    }

    /**
     * Runs at the end of onMapReady(GoogleMap), once mapTypeIndex is known. Both base-map
     * selectors get the theme colour for temperature 0. The current choice gets alpha 0.6 and the
     * other alpha 0, so only one looks highlighted. The tab indicator and the coloured tab title
     * follow the selected map type.
     */
    private void setupLayerSelectors() {
        Toolbar toolbar = findViewById(R.id.toolbar_capas_mapas);
        toolbar.setNavigationOnClickListener(new MapaImagenLayersCloseListener(this));

        ViewGroup satelliteSelector = findViewById(R.id.selector_relieve);
        ViewGroup standardSelector = findViewById(R.id.selector_mapa);
        final int selectedColor = themeManager.getCurrentTheme().getThemeForTemperature(0).getColor();
        standardSelector.getChildAt(0).setBackgroundColor(selectedColor);
        satelliteSelector.getChildAt(0).setBackgroundColor(selectedColor);
        if (settings.isVistaSatelite()) {
            satelliteSelector.getChildAt(0).setAlpha(0.6f);
            standardSelector.getChildAt(0).setAlpha(0f);
        } else {
            standardSelector.getChildAt(0).setAlpha(0.6f);
            satelliteSelector.getChildAt(0).setAlpha(0f);
        }
        satelliteSelector.setOnClickListener(new MapaImagenSatelliteClickListener(this, satelliteSelector, standardSelector));
        final TipoMapa[] mapTypes = TipoMapa.values();
        standardSelector.setOnClickListener(new MapaImagenStandardClickListener(this, satelliteSelector, standardSelector));

        final AppCompatTextView terrestrial = findViewById(R.id.capa_terrestres);
        final AppCompatTextView maritime = findViewById(R.id.capa_maritimos);
        // Marine map types start on the maritime tab
        if ((mapTypeIndex > 9 && mapTypeIndex < 14) || mapTypeIndex == 8) {
            setIndicatorPosition(R.id.capa_maritimos, View.GONE, View.VISIBLE);
            maritime.setTextColor(selectedColor);
        } else {
            setIndicatorPosition(R.id.capa_terrestres, View.VISIBLE, View.GONE);
            terrestrial.setTextColor(selectedColor);
        }

        terrestrial.setOnClickListener(new MapLayerClickListener(this, terrestrial, selectedColor, maritime));
        maritime.setOnClickListener(new MapaMaritimoListener(this, terrestrial, maritime, selectedColor));

        View selectableItem;
        // Each map type except RADAR has a row view; the loop position i, which is also the index
        // in TipoMapa.values(), is compared with mapTypeIndex to mark the current row.
        for (int i = 0; i < mapTypes.length; i++) {
            if (mapTypes[i] != TipoMapa.RADAR) {
                selectableItem = findViewById(mapTypes[i].getView());
                if (i == mapTypeIndex) {
                    // The current row gets a flat light-grey background, and the other rows keep a
                    // ripple background so they show touch feedback.
                    selectableItem.setBackgroundColor(Color.parseColor("#f2f2f2"));
                } else {
                    selectableItem.setBackgroundResource(R.drawable.ripple_blanco);
                }
                selectableItem.setOnClickListener(new MapTypeListener(this, i, mapTypes));
            }
        }
    }

    /**
     * Called from onMapFrameChanged for each new frame. It passes the timeline and current frame
     * to the playback controller and shows the floating time label. The toolbar background is cast
     * to ColorDrawable and its colour is reused for the control buttons. The scroll target is
     * progress times the cell width, so frame 3 with 60-pixel cells asks for a scroll of 180.
     */
    private void updateFrame() {
        playbackController.setData(mapManager, progress);
        timeLabel.setVisibility(View.VISIBLE);
        Drawable toolbarBackground = toolbar.getBackground();
        int color = ((ColorDrawable) toolbarBackground).getColor();

        // When animation is supported the play button becomes clickable and visible; it was left
        // invisible and unclickable in onCreate.
        if (systemCompat.shouldAnimate()) {
            playButton.setOnClickListener(new PlayClickListener());
            playButton.setClickable(true);
            playButton.setBackgroundColor(color);
            playButton.setVisibility(View.VISIBLE);
        } else {
            // Without animation support, previous/next buttons replace the play button
            ImageButton leftButton = findViewById(R.id.boton_izda);
            ImageButton rightButton = findViewById(R.id.boton_dcha);

            // API 23 and later use the animated compat vector, and older versions use the static
            // vector. Either one is drawn to a 48 dp bitmap and rotated 90 degrees, so the down
            // and up arrows serve as the left and right buttons.
            Drawable leftDrawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AnimatedVectorDrawableCompat.create(this, R.drawable.arrow_down) : VectorDrawableCompat.create(resources, R.drawable.arrow_down, null);
            if (leftDrawable != null) {
                Bitmap leftBitmap = AppUtils.drawableToBitmapDp(leftDrawable, 48, 48, resources);
                leftButton.setImageDrawable(AppUtils.createRotatedDrawable(leftBitmap, 90.0f, resources));
            }
            Drawable rightDrawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AnimatedVectorDrawableCompat.create(this, R.drawable.arrow_up) : VectorDrawableCompat.create(resources, R.drawable.arrow_up, null);
            if (rightDrawable != null) {
                Bitmap rightBitmap = AppUtils.drawableToBitmapDp(rightDrawable, 48, 48, resources);
                rightButton.setImageDrawable(AppUtils.createRotatedDrawable(rightBitmap, 90.0f, resources));
            }
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundColor(color);
            leftButton.setBackgroundColor(color);
            leftButton.setOnClickListener(createPreviousListener());
            rightButton.setOnClickListener(createNextListener());
        }

        // The ". " pass must come before the "." pass: "10 a. m." becomes "10 am." and then "10
        // am", whereas the reverse order would leave "10 a m".
        String horaFutura = mapManager.formatTime(this, progress);
        horaFutura = horaFutura.replace(". ", "");
        horaFutura = horaFutura.replace(".", "");
        timeLabel.setText(horaFutura);
        progressScroll.setPendingScroll(progress * playbackController.cellWidth);
    }

    /**
     * Calls unloadAround with the current frame and a window of 2, has the overlay preload 2
     * frames and select the current one, then rewrites the time label. Unlike updateFrame, it
     * leaves the buttons and scroll position alone.
     */
    final void refreshTimeLabel() {
        mapManager.unloadAround(progress, 2);
        if (layerOverlay != null) {
            layerOverlay.preload(progress, 2);
            layerOverlay.selectAt(progress);
        }
        String time = mapManager.formatTime(this, progress);
        time = time.replace(". ", "");
        time = time.replace(".", "");
        timeLabel.setText(time);
    }

    /**
     * With no extras it returns at once. Otherwise it removes the two keys that readIntentExtras
     * reads and drops deepLinkResult, so later calls to loadCurrentLocation and onMapReady see no
     * deep link.
     */
    final void clearIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        bundle.clear();
        intent.removeExtra("meteo_id");
        intent.removeExtra("result_dl");
        deepLinkResult = null;
    }

    /**
     * Cancels requests tagged with the timeline's labels and then empties that same label list.
     * After that it deletes the cached MapImage for every saved location id, not only the one
     * being shown.
     */
    final void cancelPendingDownloads() {
        RequestManager requestManager = RequestManager.getInstance(this);
        ArrayList<String> tags = mapManager.getLabels();
        if (tags != null) {
            requestManager.cancelTags(tags);
            tags.clear();
        }
        for (SavedLocation savedLocation : LocationManager.getInstance(this).getLocations()) {
            MapImage.deleteFromCache(this, savedLocation.getId());
        }
    }

    /**
     * With no extras, or with a deep link, it takes the first visible location. Only a plain
     * launch carrying extras looks up the location for meteoId, which readIntentExtras must have
     * set earlier.
     */
    private void loadCurrentLocation() {
        LocationManager mlocManager = LocationManager.getInstance(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            currentLocation = mlocManager.getVisible().get(0);
        } else if (deepLinkResult != null) {
            currentLocation = mlocManager.getVisible().get(0);
        } else {
            currentLocation = mlocManager.getLocation(meteoId);
        }
    }

    /**
     * Animates an integer from 0 to minus the legend layout's current height over 400 ms. For a
     * 300-pixel panel the values run from 0 to -300. The height is read at call time, so a panel
     * not yet laid out gives a zero-length animation.
     */
    final void animateLegends() {
        int height = legendLayout.getHeight();
        ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(0, -height);
        animator.setDuration(400);
        animator.addUpdateListener(createAnimatorListener());
        animator.addListener(new LegendsAnimatorListener(this));
        animator.start();
    }

    /**
     * With a cache, zoom is the cache zoom minus one. A cache zoom of 9 gives 8, and a cache zoom
     * of 1 gives 0, which falls back to 7. Without a cache, zoom is 7. With no current location
     * the camera is not moved.
     */
    private void moveCameraToLocation() {
        LatLng latLng = null;
        float zoom = 0;

        if (currentLocation != null && layerConfig != null) {
            latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            zoom = layerConfig.getZoom() - 1;
            if (zoom <= 0) {
                zoom = 7;
            }
        } else if(currentLocation != null) {
            latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            zoom = 7;
        }

        if (latLng != null && zoom != 0) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }
    @Override
    protected void attachBaseContext(Context newContext) {
        // The base context is wrapped by DateTimeUtils.applyLocale before the activity uses it, so
        // resources and time strings resolve through that wrapped context.
        super.attachBaseContext(DateTimeUtils.applyLocale(newContext));
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key toggles the start drawer on key-up, and the event still goes on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            if (drawerLayout != null) {
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (Share.sharing) {
            ViewGroup container = findViewById(android.R.id.content);
            View view = container.findViewById(R.id.compartir_abajo);
            Share share = new Share(this);
            share.dismissOverlay(view, container);
        } else if (layersFab.isExpanded()) {
            layersFab.setExpanded(false);
        } else {
            super.onBackPressed();
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses that style.
        themeManager = ThemeManager.getInstance(this);
        analytics = AnalyticsTracker.getInstance(this);
        setTheme(themeManager.getCurrentTheme().getThemeForTemperature(0).getStyleId());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapa_imagen);

        settings = AppSettings.getInstance(this);
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.cabecera_mapa_imagen);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        resources = getResources();
        isLargeScreen = AppUtils.isTabletScreen(this);
        darkMode = settings.isVistaSatelite();
        progressScroll = findViewById(R.id.progress_obvavia);
        timeLabel = findViewById(R.id.hora_flotante);

        // The toolbar background is cast to ColorDrawable here too; its colour tints the
        // time-label frame and the play button.
        int color = ((ColorDrawable) toolbar.getBackground()).getColor();
        VectorDrawableCompat timeLabelBackground = VectorDrawableCompat.create(resources, R.drawable.ic_frame_horas_mapa, null);
        if (timeLabelBackground != null) {
            timeLabelBackground.setTint(color);
            timeLabel.setBackground(timeLabelBackground);
        }

        // The timeline is a shared singleton, so frames it already holds can outlive this
        // activity.
        mapManager = Timeline.getInstance();
        systemCompat = SystemCompat.getInstance(this);
        progressBar = findViewById(R.id.loading_map);
        getWindow().setBackgroundDrawable(null);

        // Must run before the map becomes ready, because onMapReady(GoogleMap) and
        // loadCurrentLocation read deepLinkResult and meteoId.
        readIntentExtras();
        layerLoader = MapasManager.getInstance(this);

        layersFab = findViewById(R.id.despliega_capas);

        // onResume sets the visited flag, so the shake only plays until the screen has been
        // resumed once.
        if (!settings.isVisitaMapa()) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            layersFab.startAnimation(shake);
        }

        layersFab.setOnClickListener(createLayersFabListener());
        shadowView = findViewById(R.id.sombreado);
        legendsButton = findViewById(R.id.despliega_leyendas);
        legendsButton.setOnClickListener(createLegendsListener());
        // The legends button stays hidden until onMapFrameChanged shows it for the first frame.
        legendsButton.setVisibility(View.GONE);
        // Before API 23 a StateListDrawable is built that shows plus when unselected and minus
        // when selected. It is only set when both vectors load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((ImageView) legendsButton).setImageResource(R.drawable.plus_minus_selector);
            legendsButton.setSelected(true);
        } else {
            VectorDrawableCompat plusIcon = VectorDrawableCompat.create(resources, R.drawable.plus, null);
            VectorDrawableCompat minusIcon = VectorDrawableCompat.create(resources, R.drawable.minus, null);
            if (plusIcon != null && minusIcon != null) {
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{-android.R.attr.state_selected}, plusIcon);
                states.addState(new int[]{android.R.attr.state_selected}, minusIcon);
                ((ImageView) legendsButton).setImageDrawable(states);
            }
        }
        // The play button starts unselected, invisible and unclickable; updateFrame enables it
        // once a frame exists. Selected shows the pause icon.
        playButton = findViewById(R.id.play_mapa);
        playButton.setSelected(false);
        playButton.setBackgroundColor(color);
        playButton.setClickable(false);
        playButton.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playButton.setImageResource(R.drawable.play_map_selector);
        } else {
            VectorDrawableCompat playIcon = VectorDrawableCompat.create(resources, R.drawable.ic_play, null);
            VectorDrawableCompat pauseIcon = VectorDrawableCompat.create(resources, R.drawable.ic_pause, null);
            if (playIcon != null && pauseIcon != null) {
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{-android.R.attr.state_selected}, playIcon);
                states.addState(new int[]{android.R.attr.state_selected}, pauseIcon);
                playButton.setImageDrawable(states);
            }
        }

        legendLayout = findViewById(R.id.leyendas_layout);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        // Only phones in landscape re-anchor the legend button under the toolbar and the legend
        // panel to the button's left.
        if (!isLargeScreen) {
            Configuration config = resources.getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape on phones the legends hang below the toolbar
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) legendsButton.getLayoutParams();
                params.topToBottom = toolbar.getId();
                legendsButton.setLayoutParams(params);
                params = (ConstraintLayout.LayoutParams) legendLayout.getLayoutParams();
                params.rightToLeft = legendsButton.getId();
                legendLayout.setLayoutParams(params);
            }
        }
        toolbar.setTitle(" ");

        // The map arrives later in onMapReady(GoogleMap); if the fragment is missing, no map setup
        // runs at all.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        if (!AppUtils.isNetworkConnected(this) && !isFinishing()) {
            Toast.makeText(this, getResources().getString(R.string.ups), Toast.LENGTH_LONG).show();
        }

        // Counts this screen once toward the EXPERT achievement. The settings flag stops repeat
        // counting, and nothing is counted once the achievement has an unlock time.
        AchievementRepository achievementRepository = AchievementRepository.getInstance(this);
        Achievement achievement = achievementRepository.getAchievement(EnumLogro.EXPERT);
        if (achievement.getUnlockedTime() == 0 && !settings.isLogro02Mapas()) {
            settings.setLogro02Mapas(true);
            achievementRepository.updateProgress(this, EnumLogro.EXPERT, achievement.getProgress() + 1);
        }

        // Created last because it needs progressScroll; the touch and scroll listeners are handed
        // this activity.
        playbackController = new HorizontalTimeline(this, progressScroll);
        progressScroll.setOnTouchListener(new MapTouchListener(this));
        progressScroll.getViewTreeObserver().addOnScrollChangedListener(new MapScrollListener(this));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_mapa, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        // Clearing the map and setting its type to none drops overlays and tiles along with the
        // screen.
        super.onDestroy();
        // Map requests still in flight are dropped when the screen is destroyed.
        RequestManager.getInstance(this).cancel(RequestTag.MAPAS);
        if (googleMap != null) {
            googleMap.clear();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sharing first stops playback. On API 24 and later the icon is cast to the platform
        // AnimatedVectorDrawable and started, on API 23 to the compat version, and below that it
        // is not animated. If the map was never ready, mapType is derived from mapTypeIndex. Every
        // item returns true.
        if (item.getItemId() == R.id.share) {
            playbackController.cancelAnimation();
            playButton.setSelected(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                AnimatedVectorDrawable icon = (AnimatedVectorDrawable) item.getIcon();
                icon.start();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AnimatedVectorDrawableCompat icon = (AnimatedVectorDrawableCompat) item.getIcon();
                icon.start();
            }

            if (mapType == null) {
                mapType = TipoMapa.fromValue(mapTypeIndex);
            }
            Share share = new Share(this);
            share.shareMap(mapType);
            analytics.sendEvent("mapas_section", "compartir");
        }
        return true;
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored firstLoad of false keeps the camera where it was, and the restored frame
        // index is what the next TimelineOverlay starts at.
        firstLoad = savedInstanceState.getBoolean(MAPA_CARGA_KEY);
        progress = savedInstanceState.getInt(PROGRESS_KEY);
    }
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(this).trackResume(this);
        // Marks the map as visited, which ends the first-visit shake of the layers button, and
        // loads a banner only on large screens.
        settings.setVisitaMapa(true);
        if (isLargeScreen) {
            AdManager.getInstance(this).loadBanner(this);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(MAPA_CARGA_KEY, firstLoad);
        savedInstanceState.putInt(PROGRESS_KEY, progress);
    }
    @Override
    protected void onStart() {
        super.onStart();
        analytics.trackScreen(this, "mapas");
    }
    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped whenever the screen leaves view, and the button is returned to its
        // play state.
        playbackController.cancelAnimation();
        playButton.setSelected(false);
    }

    /**
     * Without extras only meteoId is reset, and deepLinkResult keeps its value. With extras, both
     * values are read by the same keys that clearIntentExtras removes.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            meteoId = null;
        } else {
            deepLinkResult = (ResultDeepLink) bundle.getSerializable("result_dl");
            meteoId = (MeteoID) bundle.getSerializable("meteo_id");
        }
    }

    /**
     * Looks up this map type's legend keys in the cache. If the type has no data, the old legend
     * views are left in place. If it has no keys, the panel is emptied. Each key adds a 40 dp tall
     * ColorBarView with 8 dp side and bottom margins, using the scale stored under that key and a
     * label from getLayerLabel. For example, keys "temperatura" and "viento" give two bars.
     */
    final void buildLegends() {
        HashMap<String, MapCache.ScaleList> scales = layerConfig.getScales();
        MapCache.TypeData layerData = layerConfig.getTypeData().get(mapType.getValue());

        if (layerData == null) {
            return;
        }

        String[] keys = layerData.getLegends();
        legendLayout.removeAllViews();

        if (keys == null) {
            return;
        }

        int size = 8;
        size = (int) AppUtils.dpToPx(size, this);

        for (String key : keys) {
            ColorBarView colorBarView = new ColorBarView(this);
            colorBarView.setEscala(scales.get(key));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(40, this));
            layoutParams.setMargins(size, 0, size, size);
            legendLayout.addView(colorBarView, layoutParams);
            colorBarView.setLabel(getLayerLabel(key));
            colorBarView.invalidate();
        }
    }

    /**
     * Stops playback and, once the map exists, unloads and clears the timeline, rewinds to frame 0
     * and retitles the toolbar for the new type. A new overlay is built only when the cache holds
     * data for that type.
     */
    final void reloadMapLayers() {
        playbackController.cancelAnimation();
        if (googleMap != null) {
            mapManager.unloadAll();
            mapManager.clear();
            progress = 0;
            mapType = TipoMapa.fromValue(mapTypeIndex);
            toolbar.setTitle(resources.getString(mapType.getName()));
            progressBar.setVisibility(View.VISIBLE);

            if (layerConfig != null && layerConfig.getTypeData().size() > 0) {
                MapCache.TypeData layerData = layerConfig.getTypeData().get(mapType.getValue());
                if (layerData != null) {
                    ArrayList<MapImage> objects = layerData.getImages();
                    layerOverlay = new TimelineOverlay(this, this, googleMap, mapTypeIndex, progress, layerConfig.getZoom());
                    layerOverlay.setItems(objects);
                }
            }
        }
        playButton.setSelected(false);
    }

    private View.OnClickListener createNextListener() {
        return new NextImageClickListener(this);
    }

    private View.OnClickListener createLayersFabListener() {
        return new MapaImagenClickListener(this);
    }

    private View.OnClickListener createPreviousListener() {
        return new PreviousImageClickListener(this);
    }

    /**
     * The selected state is set to the opposite of the current animation state before toggling, so
     * a running sequence shows the play icon after the tap and a stopped one shows pause. Playback
     * resumes from the current frame.
     */
    private class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            playPressed = true;
            view.setSelected(!playbackController.isAnimating());

            if (playbackController.isAnimating()) {
                playbackController.cancelAnimation();
            } else {
                playbackController.animateTo(progress);
            }
        }
    }

    private View.OnClickListener createLegendsListener() {
        return new ToggleOverlayListener(this);
    }
    /**
     * Registers a new MapListener as the map-loaded callback each time the overlay or a camera
     * change reports the map cleared.
     */
    @Override
    public void onMapCleared() {
        googleMap.setOnMapLoadedCallback(new MapListener(this));
    }
    /**
     * Maps a legend key to a label with its unit. The unit symbol is the entry of a string array
     * at the index of the user's unit setting, so a temperature unit of 1 picks the second symbol.
     * A speed unit of 2 switches lightning and visibility to miles. "viento" reads as maximum
     * gusts on the RACHAS map, and an unknown key gives an empty label.
     */
    private String getLayerLabel(String key) {
        String label;
        switch (key) {
            case "viento":
                if(mapType.equals(TipoMapa.RACHAS)) {
                    label = getResources().getString(R.string.rachas_maximas) +
                            " (" + getResources().getStringArray(R.array.velocidad_simbolo_no_plantilla)[settings.getUnidadVelocidad()] + ")";
                }
                else {
                    label = getResources().getString(R.string.viento_label) +
                            " (" + getResources().getStringArray(R.array.velocidad_simbolo_no_plantilla)[settings.getUnidadVelocidad()] + ")";
                }
                break;
            case "nieve":
                label = getResources().getString(R.string.s_nieve)
                        + " (" + getResources().getStringArray(R.array.lluvia_simbolo)[settings.getUnidadPrecipitacion()] + ")";
                break;
            case "probabilidad":
                label = getResources().getString(R.string.probabilidad_lluvia_nieve) + " (%)";
                break;
            case "uvi":
                label = getResources().getString(R.string.uv_despejado);
                break;
            case "tempmar":
                label = getResources().getString(R.string.temperatura_mar)
                        + " (" + getResources().getStringArray(R.array.temperatura_simbolo)[settings.getUnidadTemperatura()] + ")";
                break;
            case "temperatura":
                label = getResources().getString(R.string.temperatura)
                        + " (" + getResources().getStringArray(R.array.temperatura_simbolo)[settings.getUnidadTemperatura()] + ")";
                break;
            case "lluvia":
                label = getResources().getString(R.string.lluvia_label)
                        + " (" + getResources().getStringArray(R.array.lluvia_simbolo)[settings.getUnidadPrecipitacion()] + ")";
                break;
            case "nubes":
                label = getResources().getString(R.string.nubosidad_label) + " (%)";
                break;
            case "altura":
                label = getResources().getString(R.string.altitud)
                        + " (" + getResources().getStringArray(R.array.cota_nieve_simbolo)[settings.getUnidadLongitud()] + ")";
                break;
            case "rayos":
                label = settings.getUnidadVelocidad() == 2 ?
                        getResources().getString(R.string.rayo_leyenda_millas) :
                        getResources().getString(R.string.rayo_leyenda);
                break;
            case "humedad":
                label = getResources().getString(R.string.humedad_label) + " (%)";
                break;
            case "visibilidad": {
                String units = settings.getUnidadVelocidad() == 2 ? "Mi" : "Km";
                label = getResources().getString(R.string.visibility) + " (" + units + ")";
                break;
            }
            default:
                label = "";
        }
        return label;
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap != null) {
            if (darkMode) {
                this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_osm));

            // Map type priority: deep link, then the location's own type, then the saved default
            if (deepLinkResult != null) {
                String layerType = deepLinkResult.getMapType();
                if(layerType != null) {
                    mapTypeIndex = TipoMapa.fromType(layerType).getValue();
                }
            } else {
                if (meteoId != null) {
                    SavedLocation location = LocationManager.getInstance(this).getLocation(meteoId);
                    if (location != null && location.getMapType() != null) {
                        mapTypeIndex = location.getMapType().getValue();
                    } else {
                        mapTypeIndex = settings.getTipoMapa();
                    }
                } else {
                    mapTypeIndex = settings.getTipoMapa();
                }
            }
            mapType = TipoMapa.fromValue(mapTypeIndex);
            toolbar.setTitle(resources.getString(mapType.getName()));

            loadCurrentLocation();

            // Only the first ready map after a fresh start moves the camera; after recreation the
            // restored flag is false.
            if (firstLoad) {
                firstLoad = false;
                moveCameraToLocation();
            }
            addLocationMarker(currentLocation);

            layerConfig = layerLoader.getMapCache();
            // An empty or missing cache, or one the forecast card filled without scales and
            // legends, is loaded asynchronously, and onMapReady(boolean) then builds the overlay.
            if (layerConfig != null && layerConfig.getTypeData().size() > 0 && !layerConfig.getScales().isEmpty()) {
                MapCache.TypeData timeline = layerConfig.getTypeData().get(mapType.getValue());

                if (timeline != null && timeline.getLegends() != null) {
                    ArrayList<MapImage> mapData = timeline.getImages();
                    layerOverlay = new TimelineOverlay(this, this, this.googleMap, mapTypeIndex, progress, layerConfig.getZoom());
                    layerOverlay.setItems(mapData);
                }
            } else {
                layerLoader.loadTilesAndScales(this);
            }

            // Camera-move and camera-idle listeners are given this activity, and they can feed the
            // camera fields compared in onCameraChanged.
            this.googleMap.setOnCameraMoveStartedListener(new MapaImagenCameraListener(this));
            this.googleMap.setOnCameraIdleListener(new MapaImagenMapLoadedListener(this));

            // The map toolbar and compass are turned off, and rotation and tilt are blocked, so
            // the map stays flat and north-up.
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            this.googleMap.getUiSettings().setCompassEnabled(false);
            this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
            this.googleMap.getUiSettings().setTiltGesturesEnabled(false);

            setupLayerSelectors();
        }
    }

    /**
     * Draws the marker vector to a 40 dp bitmap and places it at the location. A null location or
     * a vector that fails to load adds no marker.
     */
    private void addLocationMarker(SavedLocation location) {
        if (location != null) {
            VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.map_marker, null);
            if (drawable != null) {
                Bitmap bitmap = AppUtils.drawableToBitmapDp(drawable, 40, 40, resources);
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(location.getLatitude(), location.getLongitude()));
                options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                googleMap.addMarker(options);
            }
        }
    }

    /**
     * Constrains the indicator's left and right edges to the chosen tab view so it sits under that
     * tab. It shows one of the two layer groups by the visibilities passed in; setupLayerSelectors
     * passes GONE and VISIBLE the opposite way for each tab.
     */
    final void setIndicatorPosition(int viewId, int group3Visibility, int group4Visibility) {
        View indicator = findViewById(R.id.indicator);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) indicator.getLayoutParams();
        params.leftToLeft = viewId;
        params.rightToRight = viewId;
        indicator.setLayoutParams(params);
        findViewById(R.id.group3).setVisibility(group3Visibility);
        findViewById(R.id.group4).setVisibility(group4Visibility);
    }

    /**
     * Result of loadTilesAndScales. A failure leaves the map without an overlay. A success builds
     * one when the fresh cache has data for the current type, without the legend check that
     * onMapReady(GoogleMap) makes.
     */
    @Override
    public void onMapReady(boolean success) {
        if (success) {
            layerConfig = layerLoader.getMapCache();
            if (layerConfig != null && layerConfig.getTypeData().size() > 0) {
                MapCache.TypeData timeline = layerConfig.getTypeData().get(mapType.getValue());

                if (timeline != null) {
                    ArrayList<MapImage> mapData = timeline.getImages();
                    layerOverlay = new TimelineOverlay(this, this, googleMap, mapTypeIndex, progress, layerConfig.getZoom());
                    layerOverlay.setItems(mapData);
                }
            }
        }
    }

    /**
     * The overlay reports each new frame here. Its index becomes progress, the legend button
     * appears, visible legends are refreshed, and the controls are updated. The maximum zoom is
     * set to the cache zoom plus one, so a cache zoom of 6 caps the map at 7.
     */
    @Override
    public void onMapFrameChanged(int frame) {
        progress = frame;
        legendsButton.setVisibility(View.VISIBLE);
        if (legendLayout.getVisibility() == View.VISIBLE) {
            toggleLegends();
        }
        updateFrame();
        googleMap.setMaxZoomPreference(layerConfig.getZoom() + 1.0F);
    }

    /**
     * Frame bitmaps reported by the overlay are ignored here; the body is empty.
     */
    @Override
    public void onMapLoaded(Bitmap bitmap) {

    }
}
