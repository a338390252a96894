/*
 * Shows weather alerts on a map and opens their details in popups. onCreate sets the theme and
 * layout, starts any alert fetch asked for by the intent extras, and requests the map
 * asynchronously. When the map is ready, setupMap styles it, loads the first visible saved
 * location, centres the camera once and requests the world alert list. showAlertsForDay then
 * clusters the summaries of one day from alertsByDay, and tapping one fetches its detail through
 * AlertTask. The map, dayIndex, alertId, alertDay and firstLoad are shared between these steps,
 * and the last three survive recreation through the instance state.
 */
package aplicacion;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ads.AdManager;
import alertas.AlertDetail;
import alertas.AlertSummary;
import alertas.AlertTask;
import analytics.AnalyticsTracker;
import aplicacion.tiempo.R;
import config.AppSettings;
import localidad.LocationManager;
import localidad.SavedLocation;
import requests.RequestManager;
import temas.ThemeColorSet;
import temas.TemperatureThemeMap;
import temas.ThemeManager;
import utiles.AppUtils;
import utiles.DateTimeUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import requests.RequestTag;

public class AlertasActivity extends AppCompatActivity implements View.OnClickListener,
        OnMapReadyCallback, ClusterManager.OnClusterItemClickListener, alertas.ImageListener {

    /**
     * Requests go in with a RequestTag so that cancelRequests and onDestroy can cancel them by
     * tag.
     */
    private RequestManager requestQueue;
    private AppSettings userSettings;
    private AppSettings preferences;
    AnalyticsTracker analytics;
    private Resources resources;
    Context context;
    /**
     * Indexed by risk level, clamped with Math.min in AlertMarkerRenderer, so a risk of 5 uses
     * index 3; riskIconsPlus2 is the variant for items whose count is above 1.
     */
    private final int[] riskIcons =
            {R.drawable.riesgo_0, R.drawable.riesgo_1, R.drawable.riesgo_2, R.drawable.riesgo_3};
    private final int[] riskIconsPlus2 =
            {R.drawable.riesgo_0_mas2, R.drawable.riesgo_1_mas2, R.drawable.riesgo_2_mas2, R.drawable.riesgo_3_mas2};
    /**
     * Alert summaries keyed by day index; showAlertsForDay does nothing while this is null.
     */
    SparseArray<ArrayList<AlertSummary>> alertsByDay;
    GoogleMap map;
    private SavedLocation locality;
    private ClusterManager<AlertSummary> clusterManager;
    FloatingActionButton myAlertsButton;
    private boolean isTablet;
    /**
     * The day now on the map, passed to fetchAlerts on an item tap so the detail request asks for
     * the same day.
     */
    private int dayIndex = 0;
    /**
     * Set by moveCameraToLocation and read by addLocationMarker; it stays null until the camera
     * has been positioned once.
     */
    private LatLng locationPosition;
    /**
     * Filled from the intent extras; latitude and longitude both 0 mean "not given", and
     * moveCameraToLocation then falls back to the saved locality.
     */
    private double latitude;
    private double longitude;

    /**
     * Cancels pending detail and image requests and resets alertId, so the saved instance state no
     * longer records a selected alert.
     */
    private void cancelRequests() {
        requestQueue.cancel(RequestTag.ALERT_REQUEST);
        requestQueue.cancel(RequestTag.ALERT_IMG);
        alertId = 0;
    }

    /**
     * Draws the location pin as a 40x40 dp bitmap. It is skipped if the camera was never
     * positioned or the vector fails to load, and it is re-added after every selectDay because
     * map.clear() removes it.
     */
    private void addLocationMarker() {
        if (locationPosition != null) {
            Drawable myIcon = VectorDrawableCompat.create(getResources(), R.drawable.map_marker, null);
            if (null != myIcon) {
                Bitmap bitmap = AppUtils
                        .drawableToBitmapDp(myIcon, 40, 40, resources);

                MarkerOptions cameraMarker = new MarkerOptions();
                cameraMarker.position(locationPosition);
                cameraMarker.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                map.addMarker(cameraMarker);
            }
        }
    }

    /**
     * Precondition: at least one visible saved location, since List.get(0) throws on an empty
     * list.
     */
    private void loadLocality() {
        LocationManager locationManager = LocationManager.getInstance(this);
        List<SavedLocation> visible = locationManager.getVisible();
        locality = visible.get(0);
    }

    /**
     * With extras 40.4 and -3.7 the camera goes there; without extras both values are 0 and the
     * locality's coordinates are used. A real point at exactly 0,0 also falls back. The zoom is
     * fixed at 6.
     */
    private void moveCameraToLocation() {
        if (latitude == 0 && longitude == 0) {
            locationPosition = new LatLng(locality.getLatitude(), locality.getLongitude());
        }
        else {
            locationPosition = new LatLng(latitude, longitude);
        }

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(locationPosition, 6));
    }

    /**
     * Fetches the alert ids tied to the saved locations for day 0, with the toast flag on.
     */
    final void loadAlertsForLocality() {
        LocationManager locationManager = LocationManager.getInstance(this);
        ArrayList<Integer> alertIds = locationManager.getAlertIds(false);
        fetchAlerts(alertIds, 0, true);
    }

    /**
     * GET of the worldwide alert list. The listeners receive the loading view so they can hide it.
     * The ALERT_WORLD tag is cancelled in onDestroy.
     */
    private void loadWorldAlerts() {
        final View loading_alertas = findViewById(R.id.loading_alertas);
        JsonObjectRequest request =
                new JsonObjectRequest(Request.Method.GET, "https://services.forecast.example/app/warnings/v1/world", null,
                        new AlertasLoadListener(this, loading_alertas),
                        new AlertasErrorListener(this, loading_alertas));
        requestQueue.add(request,
                RequestTag.ALERT_WORLD);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the app's chosen locale before any resources are read, so
        // strings and dates follow that language.
        super.attachBaseContext(DateTimeUtils.applyLocale(newBase));
    }

    /**
     * The menu key toggles the drawer on key-up, and the event still goes on to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up is handled, so one press toggles the drawer once instead of opening it on
        // down and closing it on up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            if (drawerLayout != null) {
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when no drawer is open does it leave the
        // activity.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Null-checked wherever it is used, since findViewById returns null when the layout has no
     * such view.
     */
    DrawerLayout drawerLayout;

    @Override
    public void onClick(View v) {
        // Any view using this listener cancels the in-flight detail and image requests.
        cancelRequests();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView to take effect; the entry
        // for temperature 0 is used.
        ThemeManager themeManager = ThemeManager.getInstance(this);
        TemperatureThemeMap temperatureThemes =
                themeManager.getCurrentTheme();
        ThemeColorSet appTheme = temperatureThemes.getThemeForTemperature(0);
        setTheme(appTheme.getStyleId());

        super.onCreate(savedInstanceState);
        analytics = AnalyticsTracker.getInstance(this);

        isTablet = AppUtils.isTabletScreen(this);

        setContentView(R.layout.alertas);

        drawerLayout = findViewById(R.id.drawerLayout);
        // Set here, not only once the map is ready, so details that arrive first still open the
        // popup (AlertsResultCallback needs it).
        myAlertsButton = findViewById(R.id.mis_alertas);

        context = this;

        // Both fields hold the same singleton.
        userSettings = AppSettings.getInstance(this);
        preferences = AppSettings.getInstance(this);


        requestQueue = RequestManager.getInstance(this);

        // Fetches started here may finish before the map is ready.
        Bundle bundle = getIntent().getExtras();
        // "not_alertas" true fetches the alerts of the saved locations, and a nonzero "id_alertas"
        // fetches that one alert and stores the coordinates that moveCameraToLocation later reads.
        // Both fetches can finish before the map is ready.
        if (bundle != null) {
            boolean showAllAlerts = bundle.getBoolean("not_alertas", false);
            if (showAllAlerts) {
                loadAlertsForLocality();
            }

            int idAlerta = bundle.getInt("id_alertas", 0);
            if (idAlerta != 0) {
                latitude = bundle.getDouble("latitud", 0);
                longitude = bundle.getDouble("longitud", 0);
                loadAlertById(idAlerta);
            }
            // The intent survives activity recreation, so emptying its extras keeps a rotation
            // from starting the same fetches again.
            getIntent().replaceExtras(new Bundle());
        }

        resources = getResources();

        // Barra superior.
        Toolbar toolbar = findViewById(R.id.cabecera_alertas);
        toolbar.setTitle(R.string.alertas);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // In tablet landscape the toolbar shows a back arrow instead of the drawer icon, and the
        // listener gets the same flag to choose the action.
        boolean isTabletLandscape = isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isTabletLandscape) {
            toolbar.setNavigationIcon(R.drawable.atras);
        }
        else
        {
            toolbar.setNavigationIcon(R.drawable.hamburguesa);
        }
        toolbar.setNavigationOnClickListener(new AlertasNavigationListener(this, isTabletLandscape));

        // Mapa.
        final SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa);
        if (mapFragment != null) {
            // The callback arrives in onMapReady, which runs setupMap; nothing map-dependent can
            // run before it.
            mapFragment.getMapAsync(this);
        }

        // The pinch-gesture help is shown only on the first visit; the flag is saved before the
        // dialog is shown, and tapping the content dismisses it.
        if (!preferences.isVisitaAlertas()) {
            preferences.setVisitaAlertas(true);

            LayoutInflater li = getLayoutInflater();
            View informationDialog = li.inflate(R.layout.animacion_pinch, null);
            // Crear un diálogo para mostrar la información.
            final Dialog dialog = new Dialog(this, R.style.fullScreenDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(informationDialog);

            informationDialog.setOnClickListener(new AlertasDismissListener(this, dialog));

            dialog.show();
            AppCompatImageView animacion = informationDialog.findViewById(R.id.animation);
            // Only an Animatable drawable can be started; any other drawable stays static.
            if (animacion.getDrawable() instanceof Animatable) {
                ((Animatable) animacion.getDrawable()).start();
            }
        }

        // Guardamos el último día que se han visualizado alertas.
        ZoneId zoneId = ZoneId.systemDefault();
        ZonedDateTime now = ZonedDateTime.now(zoneId);

        // Stores the day of the year, so a visit on 1 February stores 32.
        preferences.setAlertLastDay(now.getDayOfYear());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // All three tags are cancelled so no response reaches a destroyed activity; clearing the
        // map and setting MAP_TYPE_NONE removes the markers and the base tiles.
        requestQueue.cancel(RequestTag.ALERT_REQUEST);
        requestQueue.cancel(RequestTag.ALERT_WORLD);
        requestQueue.cancel(RequestTag.ALERT_IMG);

        if (map != null) {
            map.clear();
            map.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
    }

    /**
     * The camera is centred only on the first map setup; the flag is saved with the instance
     * state, so a recreated activity keeps its camera instead of jumping back.
     */
    private boolean firstLoad = true;
    private final String firstAlertLoadKey = "firstAlertLoad";
    private final String alertDayKey = "diaAlertas";
    private final String alertIdKey = "idAlerta";
    /**
     * alertDay is the last day passed to selectDay and alertId is the last alert requested; both
     * are saved and restored with the instance state.
     */
    int alertDay = 0;

    private int alertId = 0;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        firstLoad = savedInstanceState.getBoolean(firstAlertLoadKey);
        alertDay = savedInstanceState.getInt(alertDayKey);
        alertId = savedInstanceState.getInt(alertIdKey);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.getInstance(this).onActivityResumed(this);

        preferences.markLastTimeOpen();
        if (isTablet) {
            // The banner is loaded only on tablet screens, each time the activity resumes.
            AdManager.getInstance(this).loadBanner(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(firstAlertLoadKey, firstLoad);

        outState.putInt(alertDayKey, alertDay);
        outState.putInt(alertIdKey, alertId);
    }

    @Override
    public void onStart() {
        super.onStart();
        analytics.trackScreen(this, "alertas");
    }

    /**
     * Lists alert details in a dialog. fromMe shows the "my alerts" title; otherwise the first
     * alert's name is the title, so the list must not be empty. In tablet landscape a plain dialog
     * is placed over the map instead of a full-screen one.
     */
    final void showAlertsPopup(final ArrayList<AlertDetail> alerts,
                               final boolean fromMe) {
        LayoutInflater li = getLayoutInflater();
        View popup = li.inflate(R.layout.popup_alertas, null);
        ImageButton cerrar = popup.findViewById(R.id.cerrar_dialogo);

        final Dialog dialog;
        if (AppUtils.isTabletScreen(this) &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog = new Dialog(this);
            cerrar.setImageResource(R.drawable.cerrar);
        } else {
            dialog = new Dialog(this, R.style.fullScreenDialog);
        }

        cerrar.setOnClickListener(new AlertasDialogDismissListener(this, dialog));

        RecyclerView listView = popup.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));

        TextView titulo = popup.findViewById(R.id.titulo);
        if (fromMe) {
            titulo.setText(R.string.mis_alertas);
        }
        else {
            titulo.setText(alerts.get(0).getName());
        }
        AlertasAdapter listAdapter =
                    new AlertasAdapter(this, alerts, fromMe, this);
        listView.setAdapter(listAdapter);

        dialog.setContentView(popup);

        if (AppUtils.isTabletScreen(this) &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Window window = dialog.getWindow();
            if (window != null) {
                View mapa = findViewById(R.id.mapa);
                // Sizes the dialog to the map's current size, so the map view must already be laid
                // out. The top edge goes to the map's y and the left edge to the separator's x,
                // which puts the dialog over the map pane.
                window.setLayout(mapa.getWidth(), mapa.getHeight());
                WindowManager.LayoutParams wmlp = window.getAttributes();
                wmlp.y = (int) mapa.getY();
                wmlp.x = (int) findViewById(R.id.separador).getX();
            }
        }

        analytics.trackScreen(this, "alertas_detalle");
        dialog.show();
    }

    /**
     * Runs only once a map exists. loadLocality must come before moveCameraToLocation because the
     * fallback reads the locality, and the world alert request is sent last, after the map is
     * configured.
     */
    private void setupMap() {
        GoogleMap mapKot = this.map;
        if (mapKot != null) {
            this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_osm));

            myAlertsButton = findViewById(R.id.mis_alertas);
            myAlertsButton.show();
            myAlertsButton.setOnClickListener(new AlertasMisAlertasListener(this));
            loadLocality();

            if (firstLoad) {
                firstLoad = false;

                moveCameraToLocation();
            }

            mapKot.getUiSettings().setRotateGesturesEnabled(false);
            mapKot.getUiSettings().setTiltGesturesEnabled(false);

            loadWorldAlerts();
        }
    }

    /**
     * Reads the context, map and clusterManager fields when it is built, so clusterManager must
     * already be assigned, as showAlertsForDay does. The null background draws the risk icon
     * without the generator's bubble.
     */
    private class AlertMarkerRenderer extends DefaultClusterRenderer<AlertSummary> {
        private final IconGenerator iconGenerator = new IconGenerator(context);

        public AlertMarkerRenderer() {
            super(context, map, clusterManager);
            iconGenerator.setBackground(null);
        }

        @Override
        protected void onBeforeClusterItemRendered(AlertSummary item, MarkerOptions markerOptions) {
            // An item with a count above 1 gets the "mas2" icon set, so a count of 3 at risk 2
            // uses riskIconsPlus2[2]; all icons are 35x35 dp.
            if (item.getCount() > 1) {
                Drawable drawable = ContextCompat.getDrawable(AlertasActivity.this, riskIconsPlus2[Math.min(item.getRisk(), 3)]);
                if (drawable != null) {
                    Bitmap bitmap = AppUtils
                            .drawableToBitmapDp(drawable, 35, 35, AlertasActivity.this.getResources());
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
            } else {
                Drawable drawable = ContextCompat.getDrawable(AlertasActivity.this, riskIcons[Math.min(item.getRisk(), 3)]);
                if (drawable != null) {
                    Bitmap bitmap = AppUtils
                            .drawableToBitmapDp(drawable, 35, 35, AlertasActivity.this.getResources());
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
            }
        }
    }

    /**
     * Each call builds a new ClusterManager and routes marker clicks and camera-idle events to it,
     * which replaces the previous day's listeners. The day must have an entry, since
     * SparseArray.get returns null for a missing key and the loop would then fail.
     */
    final void showAlertsForDay(int dia) {
        if (alertsByDay != null) {
            dayIndex = dia;

            clusterManager = new ClusterManager<>(this, map);
        map.setOnMarkerClickListener(clusterManager);

        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(new AlertasMarkerClickListener(this));
            clusterManager.clearItems();

            ArrayList<AlertSummary> alertas = alertsByDay.get(dia);
            map.setOnCameraIdleListener(clusterManager);
            AlertMarkerRenderer icon = new AlertMarkerRenderer();
            icon.setOnClusterItemClickListener(this);
            clusterManager.setRenderer(icon);

            for (AlertSummary alerta : alertas) {
                clusterManager.addItem(alerta);
            }

            // Added after the cluster items because selectDay has just cleared every marker, the
            // location pin included.
            addLocationMarker();
        }
    }

    /**
     * Stores the id so it is saved with the instance state, then fetches that one alert for day 0
     * with the toast on.
     */
    private void loadAlertById(final int alertId) {
        this.alertId = alertId;

        ArrayList<Integer> alerts = new ArrayList<>();
        alerts.add(alertId);

        fetchAlerts(alerts, 0, true);
    }

    public void selectDay(final int index) {
        alertDay = index;
        if (map != null) {
            // Clears old markers before redrawing, so the markers of different days never mix.
            map.clear();
        }
        showAlertsForDay(index);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        setupMap();
    }

    @Override
    public boolean onClusterItemClick(ClusterItem item) {
        // Returning true consumes the tap, so the map's default marker behaviour does not run; the
        // detail is fetched for the day on screen, without a toast.
        ArrayList<Integer> alerts = new ArrayList<>();
        int id = ((AlertSummary) item).getId();
        alerts.add(id);
        alertId = id;

        fetchAlerts(alerts, dayIndex, false);

        return true;
    }

    private void fetchAlerts(final ArrayList<Integer> alerts,
                             final int dayIndex, final boolean showToast) {
        // Indicar que se está leyendo los datos.
        final View loading_alertas = findViewById(R.id.loading_alertas);
        // Shows the loading view, which the callback receives so that it can hide it when the task
        // ends.
        loading_alertas.setVisibility(View.VISIBLE);

        // Mostrar los datos.
        String language = userSettings.getIdiomaId().substring(0, 2);
        // With a language id of "es-ES" and dayIndex 2 the path is "es/2/"; the id must have at
        // least two characters for substring.
        String server = language + "/" + dayIndex + "/";
        AlertTask alertTask =
                new AlertTask(this, server, alerts,
                        new AlertsResultCallback(this, showToast, loading_alertas));
        alertTask.execute();
    }

    // Muestra la imagen en un popup.
    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // Shows the bitmap in a WebView to get pinch zoom.
        final Dialog dialog = new Dialog(this, R.style.fullScreenDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.closeable_webview);

        final WebView wb = dialog.findViewById(R.id.wb);
        final ImageView cerrarDialogo = dialog.findViewById(R.id.cerrar_dialogo);

        cerrarDialogo.setOnClickListener(new AlertasDialogDismissListener(this, dialog));

        dialog.setOnShowListener(new AlertasDialogShowListener(this, cerrarDialogo));

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // Encodes the bitmap as PNG, which is lossless, so the quality value of 100 has no effect.
        // The bytes become a base64 data URI the WebView loads directly.
        bitmap.compress(Bitmap.CompressFormat.PNG,
                100, byteArrayBitmapStream);
        byte[] bytes = byteArrayBitmapStream.toByteArray();
        String data = Base64.encodeToString(bytes, Base64.DEFAULT);

        wb.loadUrl("data:image/png;base64," + data);
        wb.getSettings().setSupportZoom(true);
        wb.getSettings().setBuiltInZoomControls(true);
        wb.getSettings().setDisplayZoomControls(false);
        // Overview mode with a wide viewport fits the whole image to the screen width at first,
        // and built-in zoom works while the on-screen controls stay hidden.
        wb.getSettings().setLoadWithOverviewMode(true);
        wb.getSettings().setUseWideViewPort(true);

        dialog.show();
    }
}
