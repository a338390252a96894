/*
 * Lets the user find a locality by typed text, GPS or an automatic start-up search, lists the
 * matches and turns a chosen match into a saved location. Searches run through LocationSearch,
 * which answers in onResult. Picking a row, or skipSearch taking the first row, fetches a forecast
 * through ForecastManager; onForecastReady then stores the location and hands its id to
 * onMeteoIdSelected, which routes it to the host activity. The host type drives much of the
 * behaviour: InicialActivity gets a skip button, a geo-IP search and a hidden keyboard,
 * WidgetConfiguracionActivity receives the id directly, and any other host receives it as an
 * activity result. searchResults, selectedLocalidad and waitingForLocation are shared between
 * these callbacks, and the view fields stay null until setupViews runs in onActivityCreated.
 */
package aplicacion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;

import forecast.Forecast;
import forecast.ForecastListener;
import forecast.ForecastManager;

import java.util.ArrayList;
import java.util.Timer;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import searchEngine.LocationSearch;
import searchEngine.SearchListener;
import searchEngine.SearchResult;
import searchEngine.SearchType;

import temas.AchievementRepository;
import temas.EnumLogro;

import analytics.AnalyticsTracker;

import utiles.AppUtils;
import utiles.LocationHelper;
import utiles.PermissionHelper;

public class BuscadorFragment extends Fragment
        implements AdapterView.OnItemClickListener, ForecastListener, SearchListener {

    private AppSettings configPrefs;
    private ForecastManager forecastLoader;
    private LocationManager localidadManager;
    /**
     * Location built from the row being loaded; it is set before fetchForecast is called with this
     * fragment as listener, and onForecastReady resets it to null at its end.
     */
    private SavedLocation selectedLocalidad;
    View notFoundView;
    RelativeLayout examplesView;
    View selectHereView;
    View skipButton;
    /**
     * True while a skip is pending, so onResult selects the first result by itself; it is cleared
     * on resume and whenever that search fails or finds nothing.
     */
    private boolean waitingForLocation;
    /**
     * Holds the very list passed to onResult, not a copy, so the clear() calls below empty that
     * same object; row positions in onItemClick index into it.
     */
    private ArrayList<SearchResult> searchResults;
    Activity activity;
    View loadingView;
    ListView resultsList;
    TextView resultCountText;
    private LocalidadSearchAdapter resultsAdapter;
    LocationSearch searchController;
    EditText searchEditText;
    ImageButton gpsButton;
    TextView searchingText;
    ImageButton clearButton;
    /**
     * Full-screen dialog shown while a chosen row's forecast loads; each showLoadingDialog
     * overwrites it and onStop cancels it.
     */
    private Dialog loadingDialog;
    Timer timer;
    AnalyticsTracker analytics;

    public static BuscadorFragment newInstance() {
        return new BuscadorFragment();
    }

    /**
     * Each call creates a new SearchTextWatcher bound to this fragment.
     */
    private TextWatcher createTextWatcher() {
        return new SearchTextWatcher(this);
    }

    /**
     * Caches the host activity and creates the search controller, passing this fragment as its
     * SearchListener; setupViews and the other callbacks need both later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.searchController = new LocationSearch(this, context);
    }

    /**
     * The singletons are fetched with the activity cached in onAttach, which runs earlier in the
     * fragment lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localidadManager = LocationManager.getInstance(this.activity);
        this.forecastLoader = ForecastManager.getInstance(this.activity);
        this.configPrefs = AppSettings.getInstance(this.activity);
        this.analytics = AnalyticsTracker.getInstance(this.activity);
    }

    // Entry point for the listener classes, which cannot reach the private permission check
    static void checkPermission(BuscadorFragment fragment, boolean request) {
        fragment.checkLocationPermission(request);
    }

    /**
     * findView searches the activity's view tree, so the views are bound here, after onCreateView
     * has inflated the layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setupViews();
    }

    /**
     * Picks a location for the user without a row being tapped: it hides the list UI and shows the
     * spinner, then takes the first listed result if there is one, otherwise searches by GPS when
     * fine location is granted or through startSearch, and onResult later selects the first hit.
     * Offline, it shows the tips again with a toast and re-enables the button.
     */
    final void skipSearch() {
        // Disabled to block repeated taps; the failure paths here, in onResult, onForecastReady
        // and searchFirstResult re-enable it.
        skipButton.setClickable(false);
        analytics.sendEvent("buscador", "inicial_saltar");

        loadingView.setVisibility(View.VISIBLE);
        resultCountText.setVisibility(View.GONE);
        resultsList.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        examplesView.setVisibility(View.GONE);

        if (AppUtils.isNetworkConnected(this.activity)) {
            // Set before searching so onResult picks the first result as soon as it
            // arrives.
            waitingForLocation = true;
            // Results are already on screen, so no new search is needed and the first one is taken
            // at once.
            if (searchResults != null && !searchResults.isEmpty()) {
                searchFirstResult();
            } else {
                if (PermissionHelper.hasPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    searchByGps();
                } else {
                    this.startSearch();
                }
            }
        } else {
            showNotFoundToast();
            skipButton.setClickable(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.buscador_layout, container, false);
    }

    /**
     * Binds the views and listeners, fills the example-tip texts for the selected country, then
     * starts an initial search whose kind depends on the host and on saved preferences.
     */
    private void setupViews() {
        FrameLayout headerView = findView(R.id.cabecera_buscador);
        resultsAdapter = new LocalidadSearchAdapter(activity, 0, R.layout.resultado_busqueda);
        searchEditText = findView(R.id.editorBuscadorMovil);
        loadingView = findView(R.id.cargando);
        resultCountText = findView(R.id.resultado_de);

        resultsList = findView(R.id.listLocalidades);
        resultsList.setAdapter(resultsAdapter);

        //El text watcher nos servirá apara realizar la búsqueda conforme el usuario va tecleando texto
        searchEditText.addTextChangedListener(createTextWatcher());

        String pointsText = getResources().getString(R.string.el_tiempo_en_puntos);

        //Cambiamos el hint del editText
        searchEditText.setHint(pointsText);

        skipButton = findView(R.id.saltar_busqueda);
        selectHereView = findView(R.id.selecciona_ahora);
        View backButton = findView(R.id.volver);
        if (activity instanceof InicialActivity) {
            backButton.setVisibility(View.GONE);

            // Header height is 80dp converted to pixels and rounded by adding 0.5 before
            // truncating: density 2.0 gives 160.5, which becomes 160 px, and density 1.5 gives
            // 120.5, which becomes 120 px.
            float scale = activity.getResources().getDisplayMetrics().density;
            int height = (int) (80.0F * scale + 0.5F);

            VectorDrawableCompat searchIcon = VectorDrawableCompat.create(getResources(), R.drawable.buscar_oscuro, null);
            if (searchIcon != null) {
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
                searchEditText.setCompoundDrawablePadding(6);
                // With the search icon shown, the left padding drops from 20dp to 10dp, leaving
                // room for the drawable plus its 6 px padding.
                searchEditText.setPadding((int) (10.0F * scale), 0, searchEditText.getPaddingRight(), 0);
            } else {
                searchEditText.setPadding((int) (20.0F * scale), 0, searchEditText.getPaddingRight(), 0);
            }

            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            params.height = height;
            headerView.setLayoutParams(params);

            // API 19 and below make the separator visible; newer versions leave it as the layout
            // defines it.
            if (Build.VERSION.SDK_INT <= 19) {
                View separator = findView(R.id.separador);
                separator.setVisibility(View.VISIBLE);
            }
            skipButton.setOnClickListener(new DelegatingClickListener(this));
        } else {
            backButton.setOnClickListener(new ClearLocationClickListener(this));
        }

        gpsButton = findView(R.id.image_gps);
        gpsButton.setOnClickListener(new GpsSearchClickListener(this));

        clearButton = findView(R.id.clear_text);
        clearButton.setOnClickListener(new BorrarTextoListener(this));

        resultsList.setOnItemClickListener(this);

        PaisesControlador paisesControlador = PaisesControlador.getInstance(activity);
        Locality selectedCountry = paisesControlador.getSelectedCountry();
        examplesView = findView(R.id.mas_letras);
        // The tip is the example city formatted into buscadorName_alt, with the postal-code hint
        // appended only when the country defines an example postal code.
        String currentTip = String.format(getResources().getString(R.string.buscadorName_alt), selectedCountry.getExampleCity());

        if (selectedCountry.getExamplePostalCode() != null) {
            currentTip += " " + String.format(getResources().getString(R.string.buscadorCP_alt), selectedCountry.getExamplePostalCode());
        }
        TextView exampleSearchText = examplesView.findViewById(R.id.exampleSearch);
        exampleSearchText.setText(currentTip);

        notFoundView = findView(R.id.localidad_no_encontrada);
        currentTip = String.format(getResources().getString(R.string.buscadorName_alt), selectedCountry.getExampleCity());

        if (selectedCountry.getExamplePostalCode() != null) {
            currentTip += " " + String.format(getResources().getString(R.string.buscadorCP_alt), selectedCountry.getExamplePostalCode());
        }
        TextView suggestTip = notFoundView.findViewById(R.id.city_suggest);
        suggestTip.setText(currentTip);

        searchingText = findView(R.id.buscando_localidad);

        View nearbyButton = findView(R.id.boton_cercanas_lnoe);
        nearbyButton.setOnClickListener(new SearchDismissClickListener(this));

        // On the initial screen the keyboard is hidden and a location search starts at once: when
        // isFirstRun reports false it asks for permission with a rationale, otherwise it uses GPS
        // only if permission is already granted.
        if (activity instanceof InicialActivity) {
            hideKeyboard();
            if (!configPrefs.isFirstRun(Manifest.permission.ACCESS_FINE_LOCATION)) {
                this.checkLocationPermission(true);
            } else {
                this.checkLocationPermission(false);
            }
            skipButton.setVisibility(View.VISIBLE);
            selectHereView.setVisibility(View.VISIBLE);
        } else {
            showKeyboard();
            // On other hosts, if the user cancelled the location-settings resolution (recorded in
            // onActivityResult), GPS is skipped and the text-free search starts directly.
            if (!configPrefs.isResolutionCancelled()) {
                this.checkLocationPermission(false);
            } else {
                this.startSearch();
            }
        }
    }

    /**
     * Looks views up in the whole activity rather than in this fragment's own view, so the first
     * match in the host layout is returned.
     */
    private <T extends View> T findView(int viewId) {
        return this.activity.findViewById(viewId);
    }

    /**
     * A row that is already saved is marked as searched and loaded through
     * LocalidadSelectedListener, leaving selectedLocalidad untouched. A new row becomes a
     * SavedLocation and is loaded with this fragment as listener, so onForecastReady stores it.
     * The loading dialog opens first and is closed here only when no location can be built from
     * the row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showLoadingDialog();
        // Looking up the result's id decides whether the location is already stored.
        SavedLocation existingLoc = localidadManager.findLocation(searchResults.get(position).getId());
        if (existingLoc == null) {
            selectedLocalidad = getLocalityAt(position);
            if (selectedLocalidad != null) {
                if (selectedLocalidad.isGeoOnly()) {
                    analytics.sendEvent("buscador", "geoname");
                } else {
                    analytics.sendEvent("buscador", "obvavia");
                }
                forecastLoader.fetchForecast(activity, selectedLocalidad, this);
            } else {
                dismissLoadingDialog();
            }
        } else {
            existingLoc.setSearched(activity, true);
            LocalidadSelectedListener listener = new LocalidadSelectedListener(this, existingLoc);
            forecastLoader.fetchForecast(activity, existingLoc, listener);
        }
    }

    /**
     * Succeeds only when a forecast arrived and a new location is pending. It then stores the
     * location, reports the geoname or obvavia id to the search controller according to the
     * location's kind, activates it when the selected country supports activation and the location
     * belongs to it, and passes the id on. Otherwise it reports the service as unavailable and
     * ends any pending skip.
     */
    @Override
    public void onForecastReady(Forecast result, boolean fromCache) {
        if (result != null && selectedLocalidad != null) {
            localidadManager.addLocation(selectedLocalidad, activity);
            if (selectedLocalidad.isGeoOnly()) {
                searchController.checkGeonameId(selectedLocalidad.getId().getGeoname());
            } else {
                searchController.checkLocationId(selectedLocalidad.getId().getObvavia());
            }

            PaisesControlador paisesControlador = PaisesControlador.getInstance(activity);
            Locality selectedCountry = paisesControlador.getSelectedCountry();
            if (selectedCountry.supportsActivation() && selectedCountry.getLocalityId() == selectedLocalidad.getCountry()) {
                searchController.activateLocation(selectedLocalidad.getId());
            }

            registerMeetAchievement();
            // onMeteoIdSelected may finish the activity; selectedLocalidad is still set at this
            // point and is only reset below.
            onMeteoIdSelected(this.selectedLocalidad.getId());
        } else {
            dismissLoadingDialog();
            showServiceUnavailable();
            if (waitingForLocation) {
                waitingForLocation = false;
                skipButton.setClickable(true);
            }
        }
        // Cleared on every path, so a later callback does not store this location again.
        selectedLocalidad = null;
    }

    /**
     * Grants the MEET achievement only inside BuscadorActivity, and only while its progress is
     * still 0.
     */
    private void registerMeetAchievement() {
        if (activity instanceof BuscadorActivity) {
            AchievementRepository achievementRepository = AchievementRepository.getInstance(activity);
            if (achievementRepository.getAchievement(EnumLogro.MEET).getProgress() == 0) {
                achievementRepository.updateProgress(activity, EnumLogro.MEET, 1);
            }
        }
    }

    /**
     * Only TXT and START results change the list; other search types are ignored unless error is
     * set. Nothing runs while isAdded() is false.
     */
    @Override
    public void onResult(SearchType searchType, ArrayList<SearchResult> resultados, String parametroBusqueda, boolean error) {
        if (!isAdded()) return;

        if (!error) {
            switch (searchType) {
                case TXT:
                case START:
                    // A null list is handled like an empty one: both show the not-found panel and
                    // end a pending skip.
                    if (resultados != null) {
                        // Without a query text, the results header keeps whatever state it had
                        // before.
                        if (parametroBusqueda != null) {
                            resultCountText.setVisibility(View.VISIBLE);
                            resultCountText.setText(String.format(getResources().getString(R.string.resultados_de), parametroBusqueda));
                        }
                        examplesView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        if (!resultados.isEmpty()) {
                            searchResults = resultados;
                            resultsList.setVisibility(View.VISIBLE);
                            notFoundView.setVisibility(View.GONE);
                            resultsAdapter.setResults(resultados);
                            resultsAdapter.notifyDataSetChanged();
                            // A pending skip takes the first hit immediately.
                            if (waitingForLocation) {
                                searchFirstResult();
                            }
                        } else {
                            if (searchResults != null) {
                                searchResults.clear();
                            }
                            resultCountText.setVisibility(View.GONE);
                            examplesView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            resultsList.setVisibility(View.GONE);
                            notFoundView.setVisibility(View.VISIBLE);
                            // Only the initial screen has a skip button to show again.
                            if (activity instanceof InicialActivity) {
                                skipButton.setVisibility(View.VISIBLE);
                            }
                            if (waitingForLocation) {
                                waitingForLocation = false;
                                skipButton.setClickable(true);
                            }
                        }
                    } else {
                        if (searchResults != null) {
                            searchResults.clear();
                        }
                        resultCountText.setVisibility(View.GONE);
                        examplesView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        resultsList.setVisibility(View.GONE);
                        notFoundView.setVisibility(View.VISIBLE);
                        if (activity instanceof InicialActivity) {
                            skipButton.setVisibility(View.VISIBLE);
                        }
                        if (waitingForLocation) {
                            waitingForLocation = false;
                            skipButton.setClickable(true);
                        }
                    }
                    break;

                default:
                    break;
            }
        } else {
            if (searchResults != null) {
                searchResults.clear();
            }
            if (waitingForLocation) {
                waitingForLocation = false;
                skipButton.setClickable(true);
            }
            // When the device is connected the service is reported as unavailable; when offline
            // the generic error toast is shown instead.
            if (AppUtils.isNetworkConnected(this.activity)) {
                showServiceUnavailable();
            } else {
                showNotFoundToast();
            }
        }
    }

    /**
     * Both error helpers hide the results, show the example tips again and do nothing while isAdded() is
     * false.
     */
    private void showNotFoundToast() {
        if (isAdded()) {
            loadingView.setVisibility(View.GONE);
            resultCountText.setVisibility(View.GONE);
            resultsList.setVisibility(View.GONE);
            notFoundView.setVisibility(View.GONE);
            examplesView.setVisibility(View.VISIBLE);
            String errorMsg = activity.getResources().getString(R.string.ups);
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    private void showServiceUnavailable() {
        if (isAdded()) {
            loadingView.setVisibility(View.GONE);
            resultCountText.setVisibility(View.GONE);
            resultsList.setVisibility(View.GONE);
            notFoundView.setVisibility(View.GONE);
            examplesView.setVisibility(View.VISIBLE);
            String errorMsg = activity.getResources().getString(R.string.servicio_no_disponible);
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the spinner and runs a search with no typed text: a geo-IP search with the keyboard
     * hidden on the initial screen, otherwise searchAllText with the keyboard shown. Results
     * arrive in onResult.
     */
    public void startSearch() {
        resultsList.setVisibility(View.GONE);
        examplesView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);

        searchingText.setText(activity.getResources().getString(R.string.buscando_localidad));
        loadingView.setVisibility(View.VISIBLE);
        if (activity instanceof InicialActivity) {
            searchController.searchByGeoIp();
            hideKeyboard();
        } else {
            searchController.searchAllText();
            showKeyboard();
        }
    }

    // Entry point for the listener classes, which cannot reach the private text search
    static void searchText(BuscadorFragment fragment, String text) {
        fragment.searchQuery(text);
    }

    /**
     * Returns null when there are no results; otherwise it wraps the row in a new SavedLocation,
     * flagged as first when the manager holds no locations yet. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    private SavedLocation getLocalityAt(int index) {
        if (searchResults != null && !searchResults.isEmpty()) {
            SearchResult result = searchResults.get(index);
            boolean isFirst = this.localidadManager.size() == 0;
            return new SavedLocation(result, true, isFirst, false, true);
        }
        return null;
    }

    /**
     * Disables the GPS button and shows the spinner, then requests a location; the outcome is
     * handled by LocationUpdateCallback, which holds both this fragment and the helper.
     */
    public void searchByGps() {
        gpsButton.setEnabled(false);
        gpsButton.setClickable(false);

        resultsList.setVisibility(View.GONE);
        examplesView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        searchingText.setText(activity.getResources().getString(R.string.buscando_localidad));
        loadingView.setVisibility(View.VISIBLE);
        LocationHelper locationHelper = new LocationHelper(activity, true);
        locationHelper.checkAndRequest(new LocationUpdateCallback(this, locationHelper));
    }

    /**
     * Splits "city, region" at the first comma: the trimmed part after it becomes the admin filter
     * and is dropped when it has 2 characters or fewer. For example, "Toledo, Castilla" searches
     * "Toledo" with admin "Castilla", and "Toledo, CL" searches "Toledo" with a null admin. A
     * leading comma (index 0), or no comma at all, keeps the whole untrimmed text as the query.
     */
    private void searchQuery(String query) {
        String admin;
        int commaIndex = query.indexOf(",");
        if (commaIndex > 0) {
            admin = query.substring(commaIndex + 1).trim();
            query = query.substring(0, commaIndex).trim();
        } else {
            admin = "";
        }
        if (admin.length() <= 2) admin = null;
        searchController.searchByText(query, admin);
    }

    /**
     * With showRationale it asks through PermissionHelper using request code 1234 and goes
     * straight to GPS when that call returns false. Without it, GPS is used only if permission is
     * already granted; otherwise the text-free search runs.
     */
    private void checkLocationPermission(boolean showRationale) {
        if (showRationale) {
            if (!PermissionHelper.requestPermissionWithRationale(this.activity, Manifest.permission.ACCESS_FINE_LOCATION, 1234)) {
                this.searchByGps();
            }
        } else if (PermissionHelper.hasPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.searchByGps();
        } else {
            this.startSearch();
        }
    }

    /**
     * Loads the first result with this fragment as listener; a null or empty list ends the pending
     * skip with a service-unavailable toast.
     */
    private void searchFirstResult() {
        if (searchResults != null && !searchResults.isEmpty()) {
            selectedLocalidad = getLocalityAt(0);
            if (selectedLocalidad != null) {
                forecastLoader.fetchForecast(activity, selectedLocalidad, this);
            }
        } else {
            waitingForLocation = false;
            showServiceUnavailable();
            skipButton.setClickable(true);
        }
    }

    /**
     * Only request 5454 is handled, and both outcomes re-enable the GPS button. RESULT_OK retries
     * the permission-based search and clears the cancelled flag; any other result falls back to
     * the text-free search and records the cancellation, which setupViews reads later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5454) {
            gpsButton.setEnabled(true);
            gpsButton.setClickable(true);
            if (resultCode == Activity.RESULT_OK) {
                this.checkLocationPermission(false);
                configPrefs.setResolutionCancelled(false);
            } else {
                this.startSearch();
                configPrefs.setResolutionCancelled(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog so it does not remain on screen once the fragment stops.
        dismissLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity instanceof InicialActivity) {
            analytics.sendScreen(activity, "buscador_inicial");
        } else {
            analytics.sendScreen(activity, "buscador");
        }
        // A skip in progress is abandoned on resume, so results that arrive later are not selected
        // automatically.
        waitingForLocation = false;
    }

    @Override
    public void onPause() {
        // Pending searches are cancelled and the spinner is hidden when the fragment pauses.
        searchController.cancelSearch();
        loadingView.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Builds a new title-less, full-screen dialog each time and stores it in loadingDialog, which
     * dismissLoadingDialog later cancels.
     */
    private void showLoadingDialog() {
        loadingDialog = new Dialog(activity, R.style.fullScreenDialog);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.tiempo_loading, null);
        loadingDialog.setContentView(dialogView);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Forces the keyboard on through the window's soft-input mode and also asks the input manager
     * directly, which may be null.
     */
    private void showKeyboard() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Routes the outcome to the host. A null id cancels: widget configuration receives null and
     * any other host finishes with RESULT_CANCELED. A real id is first saved as the last viewed
     * one; then the initial screen opens the forecast, widget configuration receives the id, and
     * any other host finishes with RESULT_OK and the id stored under "meteo_id".
     */
    public void onMeteoIdSelected(MeteoID selectedId) {
        if (selectedId == null) {
            if (activity instanceof WidgetConfiguracionActivity) {
                WidgetConfiguracionActivity widgetConfig = (WidgetConfiguracionActivity) activity;
                widgetConfig.onSearchResult(null);
            } else {
                Intent shareIntent = new Intent(activity, BuscadorActivity.class);
                activity.setResult(android.app.Activity.RESULT_CANCELED, shareIntent);
                activity.finish();
            }
        } else {
            AppSettings.getInstance(activity).setUltimoIdVisto(selectedId);
            if (activity instanceof InicialActivity) {
                ((InicialActivity) activity).launchTiempoActivity();
            } else if (activity instanceof WidgetConfiguracionActivity) {
                WidgetConfiguracionActivity widgetConfig = (WidgetConfiguracionActivity) activity;
                widgetConfig.onSearchResult(selectedId);
            } else {
                Intent shareIntent = new Intent(activity, BuscadorActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("meteo_id", selectedId);
                shareIntent.putExtras(args);
                activity.setResult(android.app.Activity.RESULT_OK, shareIntent);
                activity.finish();
            }
        }
    }
}
