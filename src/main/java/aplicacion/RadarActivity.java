/*
 * Shows an animated rain radar over a Google map with a timeline scroller, play or step controls,
 * a colour legend and a layer panel. onCreate builds the views and requests the map
 * asynchronously. onMapReady(GoogleMap) places the camera and marker, then builds a RadarOverlay
 * from cached RadarData or asks RadarManager to load timestamps, whose result arrives in
 * onMapReady(boolean). Each onMapFrameChanged stores currentFrame and refreshes controls and
 * legend. The Timeline from Timeline.getInstance() and currentFrame are the state read by the
 * camera, refresh and step paths; currentFrame and firstMapLoad survive recreation through the
 * saved instance state.
 */
package aplicacion;

import android.content.Context;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import config.PaisesControlador;

import java.util.ArrayList;
import java.util.List;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import mapas.MapCallback;
import mapas.MapImage;
import mapas.Timeline;

import app.radar.RadarData;
import app.radar.RadarManager;
import app.radar.RadarOverlay;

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

public class RadarActivity extends AppCompatActivity implements OnMapReadyCallback, MapCallback {

    DrawerLayout drawerLayout;
    FloatingActionButton layerButton;
    private Toolbar toolbar;
    AppSettings settings;
    GoogleMap map;
    private MeteoID meteoId;
    private SavedLocation currentLocation;
    private SystemCompat networkState;
    HorizontalTimeline animator;
    private RadarData radarData;
    MenuItem refreshItem;
    private RadarOverlay overlay;
    /**
     * Cleared by moveCamera when the selected country has no radar, which makes onMapReady skip
     * the location marker.
     */
    private boolean showMarker = true;
    /**
     * Set by none of the methods in this class.
     */
    boolean loaded = false;
    /**
     * Index into frames of the frame on screen; saved across recreation and reset to 0 when a
     * refresh reloads stale data.
     */
    int currentFrame = 0;
    ProgressBar loadingBar;
    private final String firstMapLoadKey = "firstMapLoad";
    private final String progressKey = "progresoActual";
    /**
     * Lets the camera be positioned only once; it is saved and restored, so a recreated activity
     * does not move the camera again.
     */
    private boolean firstMapLoad = true;
    private LinearLayout legendLayout;
    /**
     * Set by togglePlay on every toggle, including the automatic start from updateControls; this
     * class never resets it.
     */
    boolean userStartedPlayback = false;
    Timeline frames;
    CustomHorizontalScrollView progressScroll;
    private TextView floatingDate, floatingHour;
    /**
     * onCameraChanged compares the zoom of these two positions to decide whether loaded frames
     * must be unloaded.
     */
    CameraPosition currentCamera, previousCamera;
    /**
     * Taken from the radar-satellite setting: 1 gives a hybrid map in onMapReady, any other value
     * a normal map.
     */
    int mapType;
    Resources resources;
    ImageButton playButton;
    RadarManager radarLoader;
    boolean isTablet;
    AnalyticsTracker analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeManager temaController = ThemeManager.getInstance(this);
        analytics = AnalyticsTracker.getInstance(this);

        // The theme has to be set before super.onCreate and setContentView, so views inflate with
        // its colours.
        setTheme(temaController.getCurrentTheme().getThemeForTemperature(0).getStyleId());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.radar_imagen);

        settings = AppSettings.getInstance(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        toolbar = (Toolbar) findViewById(R.id.cabecera_mapa_imagen);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);

        resources = getResources();
        isTablet = AppUtils.isTabletScreen(this);
        mapType = settings.getRadarSat();

        progressScroll = (CustomHorizontalScrollView) findViewById(R.id.progress_obvavia);

        floatingHour = (TextView) findViewById(R.id.hora_flotante);
        VectorDrawableCompat roundCorners = VectorDrawableCompat.create(resources, R.drawable.ic_frame_horas_mapa, null);
        // Assumes the toolbar background is a ColorDrawable; the cast throws otherwise. The colour
        // tints the hour frame and both play and step buttons so they match the toolbar.
        int color = ((ColorDrawable) toolbar.getBackground()).getColor();

        // VectorDrawableCompat.create can return null, in which case the hour label keeps its
        // layout background.
        if (roundCorners != null) {
            roundCorners.setTint(color);
            floatingHour.setBackground(roundCorners);
        }

        floatingHour.setVisibility(View.INVISIBLE);

        floatingDate = (TextView) findViewById(R.id.fecha_flotante);
        floatingDate.setVisibility(View.INVISIBLE);

        frames = Timeline.getInstance();
        networkState = SystemCompat.getInstance(this);

        loadingBar = (ProgressBar) findViewById(R.id.loading_map);

        legendLayout = (LinearLayout) findViewById(R.id.leyendas_layout);

        getWindow().setBackgroundDrawable(null);
        // meteoId must be read before the map is ready, because loadLocation uses it inside
        // onMapReady.
        loadMeteoId();
        radarLoader = RadarManager.getInstance(this);

        playButton = (ImageButton) findViewById(R.id.play_mapa);
        playButton.setBackgroundColor(color);
        playButton.setSelected(false);
        // The play button stays hidden and unclickable until updateControls runs for the first
        // shown frame.
        playButton.setClickable(false);
        playButton.setVisibility(View.INVISIBLE);
        // On API 23 and later a selector resource is used; below that a StateListDrawable is built
        // in code. The unselected state shows play and the selected state shows pause, so
        // togglePlay's setSelected swaps the icon.
        if (Build.VERSION.SDK_INT >= 23) {
            playButton.setImageResource(R.drawable.play_map_selector);
        } else {
            VectorDrawableCompat play = VectorDrawableCompat.create(resources, R.drawable.ic_play, null);
            VectorDrawableCompat pause = VectorDrawableCompat.create(resources, R.drawable.ic_pause, null);

            if (play != null && pause != null) {
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{-android.R.attr.state_selected}, play);
                states.addState(new int[]{android.R.attr.state_selected}, pause);
                playButton.setImageDrawable(states);
            }
        }

        setSupportActionBar(toolbar);

        // Tablets in landscape get a back arrow, all other layouts the menu icon.
        if (isTablet && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setNavigationIcon(R.drawable.atras);
        } else {
            toolbar.setNavigationIcon(R.drawable.hamburguesa);
        }

        toolbar.setNavigationOnClickListener(new RadarBackClickListener(this));
        toolbar.setTitle(" ");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa);
        if (mapFragment != null) {
            // The map arrives later in onMapReady(GoogleMap); until then map is null, and
            // onMapCleared and onMapFrameChanged depend on it being set.
            mapFragment.getMapAsync((OnMapReadyCallback) this);
        }

        // Offline only produces a toast; map setup and loading continue as normal.
        if (!AppUtils.isNetworkConnected(this)) {
            if (!isFinishing()) {
                Toast.makeText(this, this.getResources().getString(R.string.ups), Toast.LENGTH_LONG).show();
            }
        }

        // Logro EXPERT por visitar el mapa de radar
        AchievementRepository repository = AchievementRepository.getInstance(this);
        Achievement achievement = repository.getAchievement(EnumLogro.EXPERT);

        // Counts this screen once towards EXPERT: only while the achievement is still locked
        // (unlock time 0) and the settings flag is unset. Setting the flag first keeps later
        // visits from adding progress again.
        if (achievement.getUnlockedTime() == 0 && !settings.isLogro02Radares()) {
            settings.setLogro02Radares(true);
            repository.updateProgress(this, EnumLogro.EXPERT, achievement.getProgress() + 1);
        }

        // The timeline helper needs progressScroll, so it is built before the scroll view's touch
        // and scroll listeners are attached.
        animator = new HorizontalTimeline(this, progressScroll);

        progressScroll.setOnTouchListener(new RadarTouchListener(this));

        progressScroll.getViewTreeObserver().addOnScrollChangedListener(new RadarScrollListener(this));

        setupLayers();
    }

    /**
     * Runs on every frame change: re-binds the timeline to the current frame, shows the date and
     * hour labels, and picks playback or step controls. It ends by requesting a scroll of
     * currentFrame times cellWidth, e.g. frame 4 with cellWidth 60 scrolls to 240.
     */
    private void updateControls() {
        animator.setData(frames, currentFrame);

        floatingHour.setVisibility(View.VISIBLE);
        floatingDate.setVisibility(View.VISIBLE);

        int color = ((ColorDrawable) toolbar.getBackground()).getColor();

        // shouldAnimate chooses the control style: a play button when true, left and right step
        // arrows when false.
        if (networkState.shouldAnimate()) {
            playButton.setOnClickListener(new PlayClickListener());
            playButton.setClickable(true);
            playButton.setBackgroundColor(color);
            playButton.setVisibility(View.VISIBLE);
            // Strictly above API 23 playback starts by itself unless already running; on 23 and
            // below auto-repeat is turned off and playback waits for the user.
            if (Build.VERSION.SDK_INT > 23) {
                if (!animator.isAnimating()) {
                    togglePlay(playButton);
                }
            } else {
                animator.setAutoRepeat(false);
            }
        } else {
            // Step mode draws the down and up arrow drawables at 48 dp, rotates each by 90
            // degrees, and wires them to the backward and forward listeners.
            ImageButton izda = (ImageButton) findViewById(R.id.boton_izda);
            ImageButton dcha = (ImageButton) findViewById(R.id.boton_dcha);
            Drawable izdaBitmap;
            if (Build.VERSION.SDK_INT >= 23) {
                izdaBitmap = AnimatedVectorDrawableCompat.create(this, R.drawable.arrow_down);
            } else {
                izdaBitmap = VectorDrawableCompat.create(resources, R.drawable.arrow_down, null);
            }
            if (izdaBitmap != null) {
                izda.setImageDrawable(AppUtils.createRotatedDrawable(AppUtils.drawableToBitmapDp(izdaBitmap, 48, 48, resources), 90f, resources));
            }

            Drawable dchaBitmap;
            if (Build.VERSION.SDK_INT >= 23) {
                dchaBitmap = AnimatedVectorDrawableCompat.create(this, R.drawable.arrow_up);
            } else {
                dchaBitmap = VectorDrawableCompat.create(resources, R.drawable.arrow_up, null);
            }
            if (dchaBitmap != null) {
                dcha.setImageDrawable(AppUtils.createRotatedDrawable(AppUtils.drawableToBitmapDp(dchaBitmap, 48, 48, resources), 90f, resources));
            }

            izda.setVisibility(View.VISIBLE);
            dcha.setVisibility(View.VISIBLE);

            dcha.setBackgroundColor(color);
            izda.setBackgroundColor(color);

            izda.setOnClickListener(this.createBackListener());

            dcha.setOnClickListener(this.createForwardListener());
        }

        // The formatted time loses its dots: "10:30 a. m." becomes "10:30 am." after the first
        // replace and "10:30 am" after the second.
        String timeText = frames.formatTime(this, currentFrame);
        floatingHour.setText(timeText.replace(". ", "").replace(".", ""));

        String dia = animator.getDayLabel(currentFrame);
        floatingDate.setText(dia);

        //request scroll
        progressScroll.setPendingScroll(currentFrame * animator.cellWidth);
    }

    private class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            togglePlay(v);
        }
    }

    /**
     * The button is selected when animation was not running, so the pause icon appears exactly
     * while playback runs. Playback resumes from currentFrame rather than from the start.
     */
    private void togglePlay(View v) {
        userStartedPlayback = true;
        v.setSelected(!animator.isAnimating());
        if (animator.isAnimating()) {
            animator.cancelAnimation();
        } else {
            animator.animateTo(currentFrame);
        }
    }

    private void setupLayers() {
        layerButton = (FloatingActionButton) findViewById(R.id.despliega_capas);

        Toolbar toolbarCapas = (Toolbar) findViewById(R.id.toolbar_capas_mapas);
        toolbarCapas.setNavigationOnClickListener(new RadarDismissClickListener(this));

        // Radio button i is labelled horas[i] hours, and the radar-hours setting stores the index,
        // not the hours: a stored 2 checks the third button, "12 hours". A group with more than
        // five children would overrun horas.
        int[] horas = {3, 6, 12, 18, 24};
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radi = (RadioButton) radioGroup.getChildAt(i);
            radi.setText(String.format(resources.getQuantityString(R.plurals.hora_single_plural, horas[i], horas[i])));
            if (i == settings.getRadarHoras()) {
                radioGroup.check(radi.getId());
            }
        }

        radioGroup.setOnCheckedChangeListener(new RadarRadioGroupListener(this, horas));

        ViewGroup selectorRelieve = (ViewGroup) findViewById(R.id.selector_relieve);
        ViewGroup selectorMapa = (ViewGroup) findViewById(R.id.selector_mapa);

        int highlight = ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(0).getColor();

        selectorMapa.getChildAt(0).setBackgroundColor(highlight);
        selectorRelieve.getChildAt(0).setBackgroundColor(highlight);

        // Setting 1 marks the relief selector with a 0.6 alpha highlight and hides the map one,
        // matching the hybrid map chosen in onMapReady; any other value does the reverse.
        if (settings.getRadarSat() == 1) {
            selectorRelieve.getChildAt(0).setAlpha(0.6f);
            selectorMapa.getChildAt(0).setAlpha(0.0f);
        } else {
            selectorMapa.getChildAt(0).setAlpha(0.6f);
            selectorRelieve.getChildAt(0).setAlpha(0.0f);
        }

        selectorRelieve.setOnClickListener(new RadarSatelliteClickListener(this, selectorRelieve, selectorMapa));
        selectorMapa.setOnClickListener(new RadarMapClickListener(this, selectorRelieve, selectorMapa));
        layerButton.setOnClickListener(new RadarToggleClickListener(this));
    }

    // Nos aseguramos de que se acceda al drawerLayout con el control de menú
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on key release toggles the drawer once per press; the event still goes to
        // super afterwards.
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
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with DateTimeUtils' locale before any resources or strings
        // are read.
        super.attachBaseContext(DateTimeUtils.applyLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back undoes one layer at a time in this order: open drawer, active share overlay,
        // expanded layer panel, and only then leaves the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (Share.sharing) {
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            View share = root.findViewById(R.id.compartir_abajo);
            new Share(this).dismissOverlay(share, root);
        } else if (layerButton.isExpanded()) {
            layerButton.setExpanded(false);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_radar, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // Refresh starts hidden; onCameraChanged and a refresh of stale data hide it again
        // whenever loading begins.
        refreshItem.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Radar requests are dropped when the screen is destroyed.
        RequestManager.getInstance(this).cancel(RequestTag.RADARES);
        // After pending radar requests are cancelled, the map drops its markers and overlays and
        // stops drawing tiles.
        if (map != null) {
            map.clear();
            map.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {

            // Refresh always stops playback and shows a toast placed 100 dp above the bottom on
            // phones, 200 dp on tablets.
            animator.cancelAnimation();
            playButton.setSelected(false);

            Toast toast = new Toast(this);
            if (!AppUtils.isTabletScreen(this)) {
                toast.setGravity(Gravity.BOTTOM, 0, (int) (AppUtils.dpToPx(100, this)));
            } else {
                toast.setGravity(Gravity.BOTTOM, 0, (int) (AppUtils.dpToPx(200, this)));
            }

            View inflate = this.getLayoutInflater().inflate(R.layout.custom_toast, null);
            TextView textView = (TextView) inflate.findViewById(R.id.texto);
            textView.setText(this.getResources().getString(R.string.last_update));

            ImageView image = (ImageView) inflate.findViewById(R.id.imageView11);
            image.setImageResource(R.drawable.refresh);

            toast.setView(inflate);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();

            // Data is reloaded only when stale: frame reset to 0, progress bar shown, every frame
            // unloaded and timestamps refetched, with the result arriving in onMapReady(boolean).
            // Fresh data yields just the toast.
            if (isDataStale()) {
                currentFrame = 0;

                loadingBar.setVisibility(View.VISIBLE);
                refreshItem.setVisible(false);

                frames.unloadAll();
                radarLoader.loadTimestamps(this);
            }
        } else if (id == R.id.share) {
            animator.cancelAnimation();
            playButton.setSelected(false);

            // The share icon animates through the framework class from API 24 and the compat class
            // on 23; older versions share without animating. Each cast assumes the menu icon is
            // that class.
            if (Build.VERSION.SDK_INT >= 24) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) item.getIcon();
                drawable.start();
            } else if (Build.VERSION.SDK_INT >= 23) {
                AnimatedVectorDrawableCompat drawable = (AnimatedVectorDrawableCompat) item.getIcon();
                drawable.start();
            }
            new Share(this).shareRadar();
            analytics.trackEvent("radar_section", "compartir");
        }
        return true;
    }

    // Los datos se consideran antiguos si el último fotograma tiene más de 10 minutos
    private boolean isDataStale() {
        // Stale unless the last frame is under ten minutes old. Example: a frame 9 minutes old
        // gives diff 540000 ms, below 600000, so fresh. An empty timeline or null last frame
        // counts as stale, and with Math.abs a timestamp up to ten minutes in the future also
        // counts as fresh. getUtime must be in milliseconds to match currentTimeMillis.
        boolean stale = true;
        if (frames.size() > 0) {
            MapImage frame = frames.get(frames.size() - 1);
            if (frame != null) {
                long timestamp = frame.getUtime();

                long now = System.currentTimeMillis();
                long diff = Math.abs(now - timestamp);

                if (diff < (1000 * 60 * 10)) {
                    stale = false;
                }
            }
        }

        return stale;
    }

    private View.OnClickListener createForwardListener() {
        return new RadarNextClickListener(this);
    }

    private View.OnClickListener createBackListener() {
        return new RadarPreviousClickListener(this);
    }

    /**
     * Frames within 2 of currentFrame are unloaded, the overlay restarts loading over that same
     * range, the current frame is reloaded, and both labels are refreshed for it.
     */
    final void resetFrame() {
        // Descargamos los fotogramas alrededor del actual
        frames.unloadAround(currentFrame, 2);
        if (overlay != null) {
            overlay.startLoading(currentFrame, 2);
            overlay.loadFrame(currentFrame);
        }

        String timeText = frames.formatTime(this, currentFrame);
        floatingHour.setText(timeText.replace(". ", "").replace(".", ""));

        String dia = animator.getDayLabel(currentFrame);
        floatingDate.setText(dia);
    }

    /**
     * Cancels pending requests tagged with the timeline's labels and empties that label list, then
     * deletes cached map images for every saved location.
     */
    final void reloadTiles() {
        RequestManager requestManager = RequestManager.getInstance(this);
        ArrayList<String> url = frames.getLabels();
        if(url != null){
            requestManager.cancel(url);
            url.clear();
        }

        // Borramos del caché las imágenes de cada localidad
        List<SavedLocation> locations = LocationManager.getInstance(this).getLocations();
        for (SavedLocation location : locations) {
            MapImage.deleteFromCache(this, location.getId());
        }
    }

    private void loadLocation() {
        LocationManager controller = LocationManager.getInstance(this);

        // With no intent extras the first visible location is used, so that list must not be
        // empty; otherwise the location is looked up by meteoId.
        if (this.getIntent().getExtras() == null) {
            List<SavedLocation> locations = controller.getVisible();
            currentLocation = locations.get(0);
        } else {
            currentLocation = controller.getLocation(meteoId);
        }
    }

    /**
     * Example: a locality zoom of 0 or below becomes 7, and with no radarData the zoom is 7.
     * Without a location, geo stays null and zoom 0.
     */
    private void moveCamera() {
        LatLng geo = null;
        float zoom = 0;

        if (currentLocation != null && radarData != null) {
            geo = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            float v = radarData.getLocalityZoom();

            zoom = (v <= 0 ? 7 : v);
        } else if (currentLocation != null) {
            geo = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            zoom = 7;
        }

        // A country without radar hides the marker and zooms the camera all the way out to 0.
        if (!PaisesControlador.getInstance(this).getSelectedCountry().hasRadar()) {
            showMarker = false;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(geo, 0));
        } else {
            // With radar, the camera moves only when a location gave both a position and a
            // non-zero zoom.
            if (geo != null && zoom != 0) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(geo, zoom));
            }
        }
    }

    private void loadMeteoId() {
        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            meteoId = null;
        } else {
            // The "meteo_id" extra must hold a MeteoID, or the cast fails.
            meteoId = (MeteoID) extras.getSerializable("meteo_id");
        }
    }

    /**
     * Both camera positions must be known. When their zooms differ, every frame except the
     * current one is unloaded and the overlay restarts around it. Otherwise only the loading state
     * is shown. Both paths end in onMapCleared.
     */
    final void onCameraChanged() {
        if (previousCamera != null && currentCamera != null) {
            if (previousCamera.zoom != currentCamera.zoom) {
                loadingBar.setVisibility(View.VISIBLE);
                refreshItem.setVisible(false);
                // Frames other than the one on screen are dropped when the zoom changes, and the
                // overlay restarts loading around the current frame.
                frames.unloadExcept(currentFrame);
                if (overlay != null) {
                    overlay.startLoading(currentFrame, 2);
                }
            } else {
                loadingBar.setVisibility(View.VISIBLE);
                refreshItem.setVisible(false);
            }
            // Either path ends by registering a RadarLoadedListener, so handling continues once
            // the map has finished loading.
            onMapCleared();
        }
    }

    @Override
    public void onMapCleared() {
        // Each call replaces the map's previous loaded callback; map must already be set.
        map.setOnMapLoadedCallback(new RadarLoadedListener(this));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        if (map != null) {
            // Setting 1 shows the hybrid map, any other value the normal map; the raw style is
            // applied to both.
            if (mapType == 1) {
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_osm));
            toolbar.setTitle(resources.getString(R.string.radar_lluvia));
            // The location is needed by moveCamera and addMarker, so it is loaded first.
            loadLocation();
            // The camera moves only on the first load; a restored firstMapLoad of false leaves it
            // where it is.
            if (firstMapLoad) {
                firstMapLoad = false;
                moveCamera();
            }
            if (this.showMarker) {
                addMarker(currentLocation);
            }
            // Cached radar data is reused only if it has visible timestamps and the Timeline
            // frames are fresh. Otherwise timestamps are fetched and onMapReady(boolean) builds the
            // overlay.
            radarData = radarLoader.getRadarData();
            if (radarData != null && radarData.getVisibleTimestamps().size() > 0 && !this.isDataStale()) {
                ArrayList<Integer> visibleTimestamps = radarData.getVisibleTimestamps();
                overlay = new RadarOverlay(this, this, map, currentFrame, radarData.getOpacity());
                overlay.setFrames(visibleTimestamps);
            } else {
                radarLoader.loadTimestamps(this);
            }

            // Camera-move-start and camera-idle listeners let camera changes reach onCameraChanged
            // through currentCamera and previousCamera.
            map.setOnCameraMoveStartedListener(new RadarCameraListener(this));
            map.setOnCameraIdleListener(new RadarCameraIdleListener(this));

            // Toolbar, compass, rotation and tilt are switched off.
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(false);
        }
    }

    /**
     * A null location adds no marker; otherwise a 40 dp bitmap from the vector marker is placed at
     * its coordinates.
     */
    private void addMarker(SavedLocation location) {
        if (location != null) {
            VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.map_marker, null);
            if (drawable != null) {
                Bitmap iconBitmapImage = AppUtils.drawableToBitmapDp(drawable, 40, 40, resources);
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(location.getLatitude(), location.getLongitude()));
                options.icon(BitmapDescriptorFactory.fromBitmap(iconBitmapImage));
                map.addMarker(options);
            }
        }
    }

    @Override
    public void onMapReady(boolean done) {
        // Builds the overlay the same way as onMapReady(GoogleMap) but without the freshness
        // check; done false, or data without visible timestamps, leaves the overlay untouched.
        if (done) {
            radarData = radarLoader.getRadarData();
            if (radarData != null && radarData.getVisibleTimestamps().size() > 0) {
                ArrayList<Integer> visibleTimestamps = radarData.getVisibleTimestamps();
                overlay = new RadarOverlay(this, this, map, currentFrame, radarData.getOpacity());

                overlay.setFrames(visibleTimestamps);
            }
        }
    }

    @Override
    public void onMapLoaded(Bitmap output) {
    }

    @Override
    public void onMapFrameChanged(int frame) {
        // Every frame change stores the index, rebuilds controls and legend, shows the layer
        // button and caps zoom at the radar data's zoom. radarData must be non-null, and map must
        // be set.
        this.currentFrame = frame;

        updateControls();
        addLegend();

        layerButton.show();

        map.setMaxZoomPreference((float) radarData.getZoom());
    }

    private void addLegend() {
        // The legend is an 18 dp colour bar with 8 dp margins; removing old views first keeps
        // exactly one bar however often this runs. Null radarData leaves the legend unchanged.
        if (radarData != null) {
            ColorBarView colorBarView = new ColorBarView(this);
            colorBarView.setEscala(radarData.getColors());

            int height = 18;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(height, this));
            int margenDp = 8;
            int margen = (int) AppUtils.dpToPx(margenDp, this);
            layoutParams.setMargins(margen, margen, margen, margen);
            legendLayout.removeAllViews();
            legendLayout.addView(colorBarView, layoutParams);

            findViewById(R.id.etiqueta_debil).setVisibility(View.VISIBLE);
            findViewById(R.id.etiqueta_fuerte).setVisibility(View.VISIBLE);

            colorBarView.invalidate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(this).resume(this);

        settings.markLastTimeOpen();

        // A banner is loaded only on tablet screens.
        if (isTablet) {
            AdManager.getInstance(this).loadBanner(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the values written by onSaveInstanceState under the same keys.
        firstMapLoad = savedInstanceState.getBoolean(firstMapLoadKey);
        currentFrame = savedInstanceState.getInt(progressKey);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(firstMapLoadKey, firstMapLoad);
        outState.putInt(progressKey, currentFrame);
    }

    @Override
    protected void onStart() {
        super.onStart();
        analytics.trackScreen(this, "radar");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback stops when the screen is no longer visible, and the button returns to its play
        // icon.
        animator.cancelAnimation();
        playButton.setSelected(false);
    }

}
