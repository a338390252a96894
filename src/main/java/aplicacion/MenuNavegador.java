/*
 * Builds and drives the navigation drawer menu hosted by several activities, listing saved
 * locations on TiempoActivity and feature screens everywhere. onCreate takes the shared settings,
 * location and analytics singletons; onActivityCreated loads the selected country, fills the
 * RecyclerView adapter and, on TiempoActivity, adds a live-location toggle to the live card. A
 * menu click stores a pending Intent and request code, which launchPendingActivity starts either
 * at once or through a MenuDrawerListener when a drawer exists. Live mode is settled through
 * LocationHelper lookups, onLocationSelected, onActivityResult and resetLiveLocation, and
 * onMaxRisk keeps the alerts badge current.
 */
package aplicacion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ads.AdManager;
import alertas.AlertNotifier;
import alertas.MaxRiskListener;
import analytics.AnalyticsTracker;
import aplicacion.tiempo.R;
import config.AppSettings;
import config.Locality;
import config.PaisesControlador;
import forecast.Forecast;
import forecast.HourForecast;
import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;
import utiles.AppUtils;
import utiles.LocationHelper;
import utiles.PermissionHelper;
import widgets.WidgetRepository;

import java.util.ArrayList;

public class MenuNavegador extends Fragment
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        MaxRiskListener {

    /**
     * Created lazily by setupRecyclerView; initMenuAdapter sets it to null first to force a fresh
     * adapter, while refreshMenu reuses it and so needs it non-null.
     */
    MenuAdapter menuAdapter;
    AppSettings settings;
    private LocationManager locationManager;
    Activity activity;
    private Resources resources;
    /**
     * Adapter item count taken right after the alerts entry is added, so it is one more than that
     * entry's index; it is not touched when the country has no alerts.
     */
    int alertMenuIndex;
    private RecyclerView recyclerView;
    /**
     * Built in code only on TiempoActivity and null on every other host, which is why each use
     * checks it.
     */
    private CompoundButton liveSwitch;
    /**
     * Screen to start after the drawer work is done; launchPendingActivity clears this and
     * pendingRequestCode after each launch, so one click starts at most one activity.
     */
    private Intent pendingIntent;
    private int pendingRequestCode;
    /**
     * Kept so a second click can remove the listener added by the first instead of stacking a new
     * one per click.
     */
    private MenuDrawerListener drawerListener;
    /**
     * Null until initMenuAdapter runs; buildMenuItems and onMaxRisk dereference it.
     */
    private Locality selectedCountry;
    AnalyticsTracker newsManager;
    /**
     * Last risk level passed to onMaxRisk, used as the alerts badge whenever buildMenuItems
     * rebuilds the plain alerts entry.
     */
    private int alertValue = 0;
    Location lastLocation;

    private void setupRecyclerView() {
        // 4dp in pixels plus 0.5, kept as a double and not rounded; at density 3.0 this gives
        // 12.5.
        final double toolbarElevation =
                (getResources().getDisplayMetrics().density * 4.0F + 0.5F);

        recyclerView = (RecyclerView) findViewSafe(R.id.lista);
        View liveCard = findViewSafe(R.id.localidad_live);

        recyclerView.addOnScrollListener(new ToolbarScrollListener(this, toolbarElevation, liveCard));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Keeps an existing adapter so a repeated call only re-attaches it; only a null adapter is
        // rebuilt with its items.
        if (menuAdapter == null) {
            setupMenuAdapter();
        }
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * Does nothing when no intent is pending, so a second call after a launch is harmless.
     */
    final void launchPendingActivity() {
        if (pendingIntent == null) return;
        activity.startActivityForResult(pendingIntent, pendingRequestCode);
        // TiempoActivity stays open under the new screen; any other host is finished after
        // launching, so navigation does not stack secondary screens.
        if (activity instanceof TiempoActivity) {
            // Opening one of the secondary screens shows an interstitial
            switch (pendingRequestCode) {
                // These are the codes onClick sets for map, radar, satellite, alerts, options,
                // themes and news; search (12) and the store link (19) get no interstitial.
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 26:
                    AdManager.getInstance(activity).loadInterstitial(activity);
                    break;
                default:
                    break;
            }
            pendingIntent = null;
            pendingRequestCode = 0;
        } else {
            pendingIntent = null;
            pendingRequestCode = 0;
            activity.finish();
        }
    }

    /**
     * With a drawer, the launch is handed to a new MenuDrawerListener and the previous one is
     * removed, so only one listener is attached; without a drawer the activity starts at once.
     */
    private void openDrawerOrLaunch() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewSafe(R.id.drawerLayout);
        if (drawerLayout != null) {
            if (drawerListener != null) drawerLayout.removeDrawerListener(drawerListener);
            drawerListener = new MenuDrawerListener(this);
            drawerLayout.addDrawerListener(drawerListener);
        } else {
            launchPendingActivity();
        }
    }

    /**
     * TiempoActivity gets the saved locations and an add entry; other hosts get one home entry
     * with id -1, whose click in onClick finishes the current activity.
     */
    private void setupMenuAdapter() {
        menuAdapter = new MenuAdapter(activity, this);
        if (activity instanceof TiempoActivity) {
            addLocationItems();
            addAddLocationItem();
        } else {
            MenuAdapter.FunctionalityItem item = new MenuAdapter.FunctionalityItem();
            item.icon = R.drawable.home;
            item.text = resources.getString(R.string.mislocalidades);
            item.id = -1;
            menuAdapter.addItem(item);
        }

        // The int 1 goes between the location entries and the feature entries; refreshMenu adds it
        // in the same place.
        menuAdapter.addItem(1);
        buildMenuItems();
    }

    /**
     * Fills the live card only on TiempoActivity when live mode is on, the card exists and a
     * primary location is present; otherwise the card is left as it was.
     */
    private void updateLiveLocationCard() {
        if (activity instanceof TiempoActivity) {
            SavedLocation pinned = locationManager.getPrimary();

            View liveView = findViewSafe(R.id.localidad_live);

            if (settings.isLiveActivo() && liveView != null && pinned != null) {
                liveView.setOnClickListener(new LocalityClickListener(this, pinned));

                // Hides the label and shows name and province, the reverse of what the off branch
                // of onCheckedChanged does.
                findViewSafe(R.id.sigueme_label).setVisibility(View.INVISIBLE);

                Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
                fadeIn.setDuration(800);

                TextView nameTextView = (TextView) liveView.findViewById(R.id.localidad_favorito);
                nameTextView.setText(pinned.getName());

                Drawable satelliteDrawable =
                        VectorDrawableCompat.create(resources, R.drawable.m_on_live, null);
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(satelliteDrawable, null, null, null);
                nameTextView.setCompoundDrawablePadding(5);
                nameTextView.setVisibility(View.VISIBLE);
                nameTextView.startAnimation(fadeIn);

                TextView provinceTextView = (TextView) liveView.findViewById(R.id.provincia_favorito);
                provinceTextView.setText(pinned.getAlertZone().getProvince());
                provinceTextView.setVisibility(View.VISIBLE);
                provinceTextView.startAnimation(fadeIn);

                // The weather icon and ripple background change only when a forecast with a
                // current hour exists; otherwise they keep their previous state.
                Forecast forecast = pinned.getForecastData();
                if (forecast != null) {
                    HourForecast hourForecast = forecast.getCurrentHour();

                    if (hourForecast != null) {
                        ImageView weatherIcon = (ImageView) liveView.findViewById(R.id.simbolo);
                        VectorDrawableCompat iconDrawable =
                                VectorDrawableCompat.create(resources, hourForecast.getIconForNow(), null);

                        // VectorDrawableCompat.create can return null, in which case the old icon
                        // and its visibility stay as they were.
                        if (iconDrawable != null) {
                            // mutate gives this drawable its own state, so later changes to it do
                            // not reach other drawables built from the same resource.
                            iconDrawable.mutate();
                            weatherIcon.setImageDrawable(iconDrawable);
                            weatherIcon.setVisibility(View.VISIBLE);
                        }

                        liveView.setBackgroundResource(R.drawable.ripple_blanco);
                    }
                }
            }
        }
    }

    /**
     * Width is the display height (size.y) minus AppUtils.dpToPx(56); it runs only in landscape on
     * non-tablets, where height is the short side, so if dpToPx returns 168 a 1080px height gives
     * a 912px pane.
     */
    private void adjustPaneWidth() {
        View pane = findViewSafe(R.id.pane_opciones);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int paneWidth = (int) (size.y - AppUtils.dpToPx(56, activity));
        pane.getLayoutParams().width = paneWidth;
    }

    /**
     * Runs from onResume on TiempoActivity; while live mode is on it rechecks location with
     * LocationHelper built with false, unlike the true used by startLocationLookup.
     */
    private void showLocationPermissionDialog() {
        if (settings.isLiveActivo()) {
            LocationHelper locationHelper = new LocationHelper(activity, false);
            locationHelper.checkAndRequest(new LiveLocationRefreshCallback(this, locationHelper));
        }
    }

    private void addAddLocationItem() {
        MenuAdapter.FunctionalityItem item = new MenuAdapter.FunctionalityItem();
        item.icon = R.drawable.add_location;
        item.text = resources.getString(R.string.add_location);
        // onClick maps id -700 to BuscadorActivity with request code 12.
        item.id = -700;
        menuAdapter.addItem(item);
    }

    /**
     * Pinned locations come before unpinned ones, and an empty group adds nothing.
     */
    private void addLocationItems() {
        if (locationManager.getPinnedCount() > 0) {
            menuAdapter.addLocalidades(locationManager.getPinned());
        }
        if (locationManager.getUnpinnedCount() > 0) {
            menuAdapter.addLocalidades(locationManager.getUnpinned());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity instanceof TiempoActivity) {
            showLocationPermissionDialog();
        }
    }

    public View.OnClickListener createAlertsClickListener() {
        return new AlertasMenuListener(this);
    }

    /**
     * requestPermissionWithRationale with code 1234 returning false starts a lookup and makes the
     * switch unclickable so it cannot start a second one; onLocationSelected and resetLiveLocation
     * make it clickable again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!PermissionHelper.requestPermissionWithRationale(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION, 1234)) {
                buttonView.setClickable(false);
                startLocationLookup();
            } else {
                // setChecked(false) fires this listener again with isChecked false, so the off
                // branch below also runs.
                buttonView.setChecked(false);
                buttonView.setClickable(true);
            }
        } else {
            resetLiveLocation();

            SavedLocation pinned = locationManager.getPrimary();
            if (pinned != null) {
                WidgetRepository widgetRepo = WidgetRepository.getInstance(activity);
                TiempoActivity tiempoActivity = (TiempoActivity) activity;

                // The primary location is deleted only if it was not searched, is not the only
                // location and no widget uses it; otherwise it stays and only loses its live flag.
                if (!pinned.isSearched() && locationManager.size() > 1
                        && !widgetRepo.hasLocation(pinned.getId())) {
                    locationManager.remove(activity, pinned.getId());
                    // size() was above 1 before the removal, so at least one location remains at
                    // index 0 to become the last one seen.
                    settings.setUltimoIdVisto(locationManager.getLocationAt(0).getId());
                } else {
                    locationManager.setLive(activity, pinned, false);
                }

                refreshMenu();

                // The carousel layout is rebuilt; the single-chart layout instead shows the first
                // location.
                if (tiempoActivity.findViewById(R.id.carrusel) != null) {
                    tiempoActivity.configurarCarrusel();
                } else {
                    settings.setUltimoIdVisto(locationManager.getLocations().get(0).getId());
                    ((TiempoActivity) activity).mostrarGraficaActual();
                }
            }

            View liveView = findViewSafe(R.id.localidad_live);

            // On API levels above KITKAT the background fades over 500 ms from -1 (opaque white in
            // ARGB) to #eeeeee; older versions switch to #eeeeee at once.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ColorDrawable[] drawables = {
                    new ColorDrawable(-1),
                    new ColorDrawable(Color.parseColor("#eeeeee"))
                };
                TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
                liveView.setBackground(transitionDrawable);
                transitionDrawable.startTransition(500);
            } else {
                liveView.setBackgroundColor(Color.parseColor("#eeeeee"));
            }

            // Hides the location views and fades the label back in, the reverse of
            // updateLiveLocationCard.
            liveView.findViewById(R.id.simbolo).setVisibility(View.INVISIBLE);
            liveView.findViewById(R.id.localidad_favorito).setVisibility(View.INVISIBLE);
            liveView.findViewById(R.id.provincia_favorito).setVisibility(View.INVISIBLE);

            View titleView = liveView.findViewById(R.id.sigueme_label);
            titleView.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(activity,
                    android.R.anim.fade_in);
            fadeIn.setDuration(800);
            titleView.startAnimation(fadeIn);
        }
        // Logged on every toggle, so a refused permission request logs both SIGUEME_on and
        // SIGUEME_off.
        newsManager.logEvent("menu", "SIGUEME_" + (isChecked ? "on" : "off"));
    }

    /**
     * Each negative id maps to a screen and request code; a click on the entry for the current
     * screen is ignored, but the drawer still closes.
     */
    @Override
    public void onClick(View view) {
        // Menu entries use negative view ids
        int tag = view.getId();

        // The add entry has no current-activity check, so search opens from any host.
        if (tag == -700) {
            pendingIntent = new Intent(activity, BuscadorActivity.class);
            pendingRequestCode = 12;
            openDrawerOrLaunch();
        } else if (tag == -6 && !(activity instanceof OpcionesActivity)) {
            pendingIntent = new Intent(activity, OpcionesActivity.class);
            pendingRequestCode = 17;
            openDrawerOrLaunch();
        } else if (tag == -5 && !(activity instanceof AlertasActivity)) {
            pendingIntent = new Intent(activity, AlertasActivity.class);
            pendingRequestCode = 16;
            openDrawerOrLaunch();
        } else if (tag == -4 && !(activity instanceof SateliteImagenActivity)) {
            pendingIntent = new Intent(activity, SateliteImagenActivity.class);
            pendingRequestCode = 15;
            openDrawerOrLaunch();
        } else if (tag == -3 && !(activity instanceof RadarActivity)) {
            pendingIntent = new Intent(activity, RadarActivity.class);
            pendingRequestCode = 14;
            openDrawerOrLaunch();
        } else if (tag == -2 && !(activity instanceof MapaImagenActivity)) {
            pendingIntent = new Intent(activity, MapaImagenActivity.class);
            pendingRequestCode = 13;
            openDrawerOrLaunch();
        } else if (tag == -7) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pendingIntent = intent;
            pendingRequestCode = 19;
            openDrawerOrLaunch();
            newsManager.logEvent("menu", "actualizar");
        } else if (tag == -8 && !(activity instanceof TemasActivity)) {
            pendingIntent = new Intent(activity, TemasActivity.class);
            pendingRequestCode = 18;
            openDrawerOrLaunch();
        } else if (tag == -9 && !(activity instanceof NoticiasActivity)) {
            pendingIntent = new Intent(activity, NoticiasActivity.class);
            pendingRequestCode = 26;
            openDrawerOrLaunch();
        } else if (tag == -1) {
            activity.finish();
        }

        // Runs for every click, after openDrawerOrLaunch has attached its listener, so that
        // listener sees this close.
        View drawerLayout = activity.findViewById(R.id.drawerLayout);
        if (drawerLayout != null) {
            ((DrawerLayout) drawerLayout).closeDrawer(Gravity.START);
        }
    }

    /**
     * Subitem listener for the expandable themes entry built on TemasActivity.
     */
    public View.OnClickListener createTemasClickListener() {
        return new LogrosMenuListener(this);
    }

    /**
     * Passes this fragment as the MaxRiskListener, so a result arrives in onMaxRisk.
     */
    public void showAlertsDialog() {
        new AlertNotifier(activity).requestUpdate(this);
    }

    /**
     * If the switch was checked, setChecked(false) fires onCheckedChanged's off branch, which
     * removes or unmarks the primary location and calls this method again with the switch already
     * off.
     */
    public void resetLiveLocation() {
        if (liveSwitch != null) {
            liveSwitch.setChecked(false);
            liveSwitch.setClickable(true);
        }
        settings.setLiveActivo(false);
        getProgressView().setVisibility(View.GONE);
        lastLocation = null;
    }

    /**
     * Live mode is saved as on before the lookup answers. The failure paths in onActivityResult() and
     * onLocationSelected turn it off again through resetLiveLocation.
     */
    public void startLocationLookup() {
        getProgressView().setVisibility(View.VISIBLE);
        settings.setLiveActivo(true);
        // Passes true to LocationHelper, where showLocationPermissionDialog passes false.
        LocationHelper locationHelper = new LocationHelper(activity, true);
        locationHelper.checkAndRequest(new LiveLocationStartCallback(this, locationHelper));
    }

    /**
     * Looked up in the activity's views on each call, not cached.
     */
    public View getProgressView() {
        return findViewSafe(R.id.progreso_live);
    }

    /**
     * Adds the feature entries in menu order and needs selectedCountry set first, which
     * initMenuAdapter does. News appears only when hasNews(), alerts only when hasAlerts().
     */
    public void buildMenuItems() {
        // News has id -9 and is highlighted only on NoticiasActivity.
        if (selectedCountry.hasNews()) {
            MenuAdapter.FunctionalityItem item = new MenuAdapter.FunctionalityItem();
            item.icon = R.drawable.noticias;
            item.text = resources.getString(R.string.noticias);
            item.id = -9;
            if (activity instanceof NoticiasActivity) {
                item.highlighted = true;
            }
            menuAdapter.addItem(item);
        }

        if (selectedCountry.hasAlerts()) {
            // On AlertasActivity with more than 1 alert day, alerts become an expandable entry with
            // today and tomorrow, plus a third day at 3 alert days; the first option is selected.
            // Elsewhere it is a plain entry carrying the last alertValue, so a rebuild keeps the
            // shown level.
            if (selectedCountry.getAlertDays() > 1 && activity instanceof AlertasActivity) {
                MenuAdapter.ExpandableItem expandableItem = new MenuAdapter.ExpandableItem();
                expandableItem.icon = R.drawable.alertas;
                expandableItem.text = resources.getString(R.string.alertas);
                ArrayList<String> subItems = new ArrayList<>();
                subItems.add(resources.getString(R.string.hoy));
                subItems.add(resources.getString(R.string.manana));
                ArrayList<Integer> subIcons = new ArrayList<>();
                subIcons.add(R.drawable.dia_alerta);
                subIcons.add(R.drawable.dia_alerta);

                // Only exactly 3 alert days adds a third subitem; any other count above 1 shows
                // two.
                if (selectedCountry.getAlertDays() == 3) {
                    subItems.add(resources.getString(R.string.alertas_pmanana_mayuscula));
                    subIcons.add(R.drawable.dia_alerta);
                }

                expandableItem.subitems = subItems;
                expandableItem.subitemClickListener = createAlertsClickListener();
                expandableItem.id = -5;
                expandableItem.highlighted = true;
                expandableItem.selectedIndex = 0;
                expandableItem.subitemIcons = subIcons;
                menuAdapter.addItem(expandableItem);
                // alertMenuIndex is read from menuAdapter.getItemCount() right after the alerts entry is
                // added.
                alertMenuIndex = menuAdapter.getItemCount();
            } else {
                MenuAdapter.FunctionalityItem item = new MenuAdapter.FunctionalityItem();
                item.icon = R.drawable.alertas;
                item.text = resources.getString(R.string.alertas);
                item.id = -5;
                item.badgeType = alertValue;
                if (activity instanceof AlertasActivity) {
                    item.highlighted = true;
                }
                menuAdapter.addItem(item);
                // For example, on AlertasActivity with one alert day and news: home entry, the 1
                // item, news and alerts give 4, while alerts sits at index 3.
                alertMenuIndex = menuAdapter.getItemCount();
            }
        }

        // Radar, map and satellite entries are added in this order for every country.
        MenuAdapter.FunctionalityItem radarItem = new MenuAdapter.FunctionalityItem();
        radarItem.icon = R.drawable.radar;
        radarItem.text = resources.getString(R.string.radar_lluvia);
        radarItem.id = -3;
        if (activity instanceof RadarActivity) {
            radarItem.highlighted = true;
        }
        menuAdapter.addItem(radarItem);

        MenuAdapter.FunctionalityItem mapaItem = new MenuAdapter.FunctionalityItem();
        mapaItem.icon = R.drawable.mapa;
        mapaItem.text = resources.getString(R.string.mapa_meteo);
        mapaItem.id = -2;
        if (activity instanceof MapaImagenActivity) {
            mapaItem.highlighted = true;
        }
        menuAdapter.addItem(mapaItem);

        MenuAdapter.FunctionalityItem satItem = new MenuAdapter.FunctionalityItem();
        satItem.icon = R.drawable.satelite;
        satItem.text = resources.getString(R.string.satelites);
        satItem.id = -4;
        if (activity instanceof SateliteImagenActivity) {
            satItem.highlighted = true;
        }
        menuAdapter.addItem(satItem);

        if (activity instanceof TemasActivity) {
            // On TemasActivity themes becomes an expandable entry with one achievements subitem;
            // selectedIndex -1 leaves no subitem selected.
            MenuAdapter.ExpandableItem trofeoItem = new MenuAdapter.ExpandableItem();
            trofeoItem.icon = R.drawable.temas_icon;
            trofeoItem.text = resources.getString(R.string.temas);
            trofeoItem.subitems = new ArrayList<>();
            trofeoItem.subitems.add(resources.getString(R.string.logro));
            trofeoItem.subitemIcons = new ArrayList<>();
            trofeoItem.subitemIcons.add(R.drawable.ic_trofeo_gris);
            trofeoItem.subitemClickListener = createTemasClickListener();
            trofeoItem.selectedIndex = -1;
            trofeoItem.highlighted = true;
            menuAdapter.addItem(trofeoItem);
        } else {
            MenuAdapter.FunctionalityItem temasItem = new MenuAdapter.FunctionalityItem();
            temasItem.icon = R.drawable.temas_icon;
            temasItem.text = resources.getString(R.string.temas);
            temasItem.id = -8;
            if (activity instanceof TemasActivity) {
                temasItem.highlighted = true;
            }
            menuAdapter.addItem(temasItem);
        }

        MenuAdapter.FunctionalityItem configItem = new MenuAdapter.FunctionalityItem();
        configItem.icon = R.drawable.settings;
        configItem.text = resources.getString(R.string.configurar);
        configItem.id = -6;
        if (activity instanceof OpcionesActivity) {
            configItem.highlighted = true;
        }
        menuAdapter.addItem(configItem);

        // The store entry (state -1) depends on getVersionProduccion().
        if (settings.getVersionProduccion() > 288) {
            // id -7 makes onClick open the store page; state -1 marks it for the adapter.
            MenuAdapter.FunctionalityItem updateItem = new MenuAdapter.FunctionalityItem();
            updateItem.icon = R.drawable.google_play;
            updateItem.text = resources.getString(R.string.nueva_version);
            updateItem.id = -7;
            updateItem.state = -1;
            menuAdapter.addItem(updateItem);
        }
    }

    /**
     * Reloads the selected country and rebuilds the adapter from scratch. buildMenuItems
     * dereferences selectedCountry, so this must run before any menu build.
     */
    public void initMenuAdapter() {
        selectedCountry = PaisesControlador.getInstance(activity).getSelectedCountry();
        // Dropping the adapter makes setupRecyclerView build a new one, picking up any change in
        // the selected country.
        menuAdapter = null;
        setupRecyclerView();
    }

    /**
     * Rebuilds the items in the existing adapter following the TiempoActivity layout of
     * setupMenuAdapter, and redraws the live card first; initMenuAdapter must already have run.
     */
    public void refreshMenu() {
        menuAdapter.clearItems();
        updateLiveLocationCard();
        addLocationItems();
        addAddLocationItem();
        menuAdapter.addItem(1);
        buildMenuItems();
        // The whole list was replaced, so a full change notification is needed rather than
        // per-item updates.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Searches the activity's views, not the fragment's own view, and returns null when the id is
     * absent.
     */
    private View findViewSafe(int id) {
        return activity.findViewById(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer listener is added on every call to this method; hosts without a drawer get
        // none.
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new MenuNavegadorDrawerListener(this));
        }
        initMenuAdapter();
        boolean isLargeScreen = AppUtils.isTabletScreen(activity);
        // Tablets in portrait get a 200px right margin on the view returned by getView().
        if (isLargeScreen && resources.getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            View paneOpciones = getView();
            if (paneOpciones != null) {
                ((DrawerLayout.LayoutParams) paneOpciones.getLayoutParams())
                        .setMargins(0, 0, 200, 0);
            }
        }
        if (activity instanceof TiempoActivity) {
            ConstraintLayout liveCard = (ConstraintLayout) findViewSafe(R.id.localidad_live);
            // On KITKAT and above, phones pad the live card's parent by the status bar height so
            // the card starts below the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isLargeScreen) {
                int statusBarHeight = AppUtils.getStatusBarHeight(resources);
                ((View) liveCard.getParent()).setPadding(0, statusBarHeight, 0, 0);
            }

            // CheckBox on API 22 and below, Switch above, and CheckBox again if building the
            // Switch throws.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                liveSwitch = new CheckBox(activity);
            } else {
                try {
                    liveSwitch = new Switch(activity);
                } catch (Exception e) {
                    liveSwitch = new CheckBox(activity);
                }
            }

            if (liveSwitch != null) {
                // ConstraintSet works by view id, so the new switch needs a generated id.
                liveSwitch.setId(ViewCompat.generateViewId());
                androidx.constraintlayout.widget.ConstraintSet constraintSet =
                        new androidx.constraintlayout.widget.ConstraintSet();
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                        (int) AppUtils.dpToPx(40, activity),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The switch is added before clone so the cloned ConstraintSet includes it.
                liveCard.addView(liveSwitch, params);
                constraintSet.clone(liveCard);
                // ConstraintSet sides 1 to 4 are LEFT, RIGHT, TOP, BOTTOM: the switch is centred
                // vertically, pinned right with a 10dp margin, and the label, name, province and
                // progress views end at its left edge.
                constraintSet.connect(liveSwitch.getId(), 3, liveCard.getId(), 3);
                constraintSet.connect(liveSwitch.getId(), 4, liveCard.getId(), 4);
                constraintSet.connect(liveSwitch.getId(), 2, liveCard.getId(), 2,
                        (int) AppUtils.dpToPx(10, activity));
                constraintSet.connect(R.id.sigueme_label, 2, liveSwitch.getId(), 1);
                constraintSet.connect(R.id.localidad_favorito, 2, liveSwitch.getId(), 1);
                constraintSet.connect(R.id.provincia_favorito, 2, liveSwitch.getId(), 1);
                constraintSet.connect(R.id.progreso_live, 2, liveSwitch.getId(), 1);
                constraintSet.applyTo(liveCard);
                liveSwitch.setClickable(true);
                // The saved state is set before the listener is attached, so restoring it does not
                // trigger onCheckedChanged.
                if (liveSwitch.isChecked() != settings.isLiveActivo()) {
                    liveSwitch.setChecked(settings.isLiveActivo());
                }
                liveSwitch.setOnCheckedChangeListener(this);
            }
            updateLiveLocationCard();
        } else {
            // Other hosts have no live card, so the status bar padding goes on the list instead
            // and the card is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && !isLargeScreen
                    && recyclerView != null) {
                int statusBarHeight = AppUtils.getStatusBarHeight(resources);
                recyclerView.setPadding(0, statusBarHeight, 0, 0);
            }
            findViewSafe(R.id.localidad_live).setVisibility(View.GONE);
        }
        // Landscape on phones narrows the pane to adjustPaneWidth's size.
        if (resources.getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE && !isLargeScreen) {
            adjustPaneWidth();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so activity is already set when these singletons are
        // fetched.
        settings = AppSettings.getInstance(activity);
        locationManager = LocationManager.getInstance(activity);
        resources = getResources();
        newsManager = AnalyticsTracker.getInstance(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5454 is handled: RESULT_OK retries the lookup, and any other result
        // turns live mode off.
        if (requestCode == 5454) {
            if (resultCode == Activity.RESULT_OK) {
                startLocationLookup();
            } else {
                resetLiveLocation();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        return inflater.inflate(R.layout.navegador, container, false);
    }

    /**
     * Redraws only the first SavedLocation whose id equals the given MeteoID; setting i to the
     * item count ends the loop, and no match changes nothing.
     */
    public void refreshLocationItem(MeteoID location) {
        for (int i = 0; i < menuAdapter.getItemCount(); i++) {
            Object item = menuAdapter.getItems().get(i);
            if (item instanceof SavedLocation
                    && ((SavedLocation) item).getId().equals(location)) {
                menuAdapter.notifyItemChanged(i);
                i = menuAdapter.getItemCount();
            }
        }
    }

    @Override
    public void onMaxRisk(int riskValue) {
        // Ignored before the adapter exists, when isAdded() is false, when the country has no
        // alerts, or on AlertasActivity.
        if (menuAdapter == null || !isAdded() || !selectedCountry.hasAlerts()
                || activity instanceof AlertasActivity) return;

        // Stored before the search, so a later buildMenuItems shows this level even if no entry is
        // found now.
        alertValue = riskValue;
        int itemCount = menuAdapter.getItems().size();

        // Updates only the first plain entry with id -5, and calls notifyItemChanged only when its
        // level changed.
        for (int i = 0; i < itemCount; i++) {
            if (menuAdapter.getItems().get(i) instanceof MenuAdapter.FunctionalityItem
                    && ((MenuAdapter.FunctionalityItem) menuAdapter.getItems().get(i)).id == -5) {
                MenuAdapter.FunctionalityItem alertItem =
                        (MenuAdapter.FunctionalityItem) menuAdapter.getItems().get(i);
                if (alertItem.badgeType != riskValue) {
                    alertItem.badgeType = riskValue;
                    menuAdapter.notifyItemChanged(i);
                }
                // Setting i to itemCount ends the loop after the first match.
                i = itemCount;
            }
        }
    }

    public void onLocationSelected(SavedLocation location, boolean fromRefresh) {
        // Results arriving while the activity is finishing are dropped.
        if (activity.isFinishing()) return;

        if (activity instanceof TiempoActivity) {
            TiempoActivity tiempoActivity = (TiempoActivity) activity;
            // A found location is shown in the carousel, or becomes the last seen in the chart
            // layout, and the bar widget follows it when isTbarraLive is set.
            if (location != null) {
                if (tiempoActivity.findViewById(R.id.carrusel) != null) {
                    tiempoActivity.configurarCarrusel();
                    tiempoActivity.seleccionarLocalidad(location.getId());
                } else {
                    settings.setUltimoIdVisto(location.getId());
                    tiempoActivity.mostrarGraficaActual();
                }

                if (settings.isTbarraLive()) {
                    settings.setTbarraId(location.getId());
                }

                // Ends the lookup started by startLocationLookup: the progress view hides, the
                // switch unlocks and its check matches the saved live setting.
                getProgressView().setVisibility(View.GONE);
                if (liveSwitch != null) {
                    liveSwitch.setClickable(true);
                    if (liveSwitch.isChecked() != settings.isLiveActivo()) {
                        liveSwitch.setChecked(settings.isLiveActivo());
                    }
                }

                refreshMenu();
            } else if (fromRefresh) {
                resetLiveLocation();
                String serviceUnavailable = getString(R.string.servicio_no_disponible);
                Toast.makeText(activity, serviceUnavailable,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
