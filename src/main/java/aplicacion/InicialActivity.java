/*
 * Decides where the app starts after launch. onCreate picks the normal or update layout and
 * records notification and shortcut extras. It then either shows a consent overlay, which
 * showAfterUpdate later removes, or goes straight to updateLocations. updateLocations fetches
 * forecasts when any saved location is stale, or else calls openDeepLinkOrDefault. That method
 * follows a parsed deep link or falls back to navigateToStart, which shows the search screen, the
 * onboarding pager or TiempoActivity. TiempoActivity receives the collected flags as extras and
 * replaces this activity.
 */
package aplicacion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import aplicacion.tiempo.R;

import com.facebook.appevents.AppEventsLogger;

import config.AppSettings;
import config.PaisesControlador;

import analytics.AnalyticsTracker;

import deepLink.DeepLinkNavigator;
import deepLink.DeepLinkResolver;
import deepLink.ResultDeepLink;
import deepLink.TypeDeepLink;

import forecast.ForecastManager;

import ads.AdManager;

import java.io.Serializable;
import java.util.ArrayList;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import notificaciones.NoticeTemp;
import notificaciones.NoticeType;
import notificaciones.NotificationChannels;
import notificaciones.WorkScheduler;

import requests.AppRequests;

import temas.AchievementRepository;
import temas.EnumLogro;
import temas.ThemeManager;

import utiles.AppUtils;
import utiles.BubblePageIndicator;
import utiles.DateTimeUtils;
import utiles.PermissionHelper;
import utiles.Share;

import widgets.WidgetNoticias;
import widgets.WidgetRepository;
import widgets.WidgetUpdater;

public class InicialActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {
  /**
   * These flags are filled from the launch extras in handleExtras and forwarded to TiempoActivity
   * as extras in launchTiempoActivity.
   */
  private boolean notificationAlerts = false;
  private boolean weatherWarningNotice = false;
  /**
   * True only when the update-screen setting is on, at least one location is saved and no deep
   * link came in. It chooses the layout and whether onboarding is shown.
   */
  private boolean updateScreenShown = false;
  /**
   * A value of 0 means no specific news item. A non-zero value is treated as a widget id and is
   * swapped for that widget's configured news id before it is forwarded.
   */
  private int shortcutNewsId;
  private boolean radarShortcut = false;
  private boolean newsShortcut = false;

  private LocationManager locationRepository;
  private PaisesControlador countriesController;
  private AppSettings settings;
  private AnalyticsTracker analytics;
  /**
   * The launching intent's data string; it is null or empty when there is no deep link.
   */
  private String deepLinkUri;
  private BuscadorFragment searchFragment;
  /**
   * Both fields are set only by showPolicyDialog, and showAfterUpdate uses them to remove the
   * overlay.
   */
  private ViewGroup rootView;
  private View policyView;

  @Override
  protected void attachBaseContext(Context base) {
    // Wrapping the base context applies the app's locale before any resource is loaded.
    super.attachBaseContext(DateTimeUtils.applyLocale(base));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results for code 5454 go to the search fragment, but only while the activity is not
    // finishing and the fragment has been created.
    if (requestCode == 5454) {
      if (!isFinishing() && searchFragment != null) {
        searchFragment.onActivityResult(requestCode, resultCode, data);
      }
    } else if (requestCode == 666) {
      // For code 666 the flow continues only when the result data carries "aceptado" set to true.
      // Missing data or false leaves the screen as it is.
      if (data != null) {
        boolean accepted = data.getBooleanExtra("aceptado", false);
        if (accepted) {
          showAfterUpdate();
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so the window is built with it; the style used is the
    // one for temperature 0.
    setTheme(ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(0)
        .getStyleId());
    super.onCreate(savedInstanceState);
    this.analytics = AnalyticsTracker.getInstance(this);
    this.locationRepository = LocationManager.getInstance(this);
    this.settings = AppSettings.getInstance(this);
    // The returned instance is discarded; the call only makes sure the ad singleton exists early.
    AdManager.getInstance(this);
    this.countriesController = PaisesControlador.getInstance(this);
    NotificationChannels.createChannels(this);

    // Phones are locked to portrait, while tablet-sized screens keep free rotation.
    if (!AppUtils.isTabletScreen(this)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    deepLinkUri = getIntent().getDataString();
    // For example, with the setting on, two saved locations and no URI, the result is true. The
    // same launch opened from a link gives false, so deep links skip the update screen.
    updateScreenShown = settings.isUpdateScreen() && locationRepository.size() > 0 && (deepLinkUri == null || deepLinkUri.isEmpty());


    if (updateScreenShown) {
      setContentView(R.layout.pantalla_inicial_update);
      // The setting is cleared at once, so the update screen appears only on this launch.
      settings.setUpdateScreen(false);
    } else {
      setContentView(R.layout.pantalla_inicial);
    }

    // Extras are read before the consent check and updateLocations, so the flags are ready before
    // launchTiempoActivity reads them.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      handleExtras(bundle);
    }

    AppRequests appRequests = new AppRequests(this);
    appRequests.start();

    // Consent status 2 holds the flow at the overlay: the update screen is hidden behind it and
    // updateLocations waits until showAfterUpdate.
    if (settings.getConsentStatus() == 2) {
      if (updateScreenShown) {
        findViewById(R.id.update_screen).setVisibility(View.INVISIBLE);
      }
      showPolicyDialog();
    } else {
      updateLocations();
    }

    AppUtils.createShortcuts(this);
  }

  /**
   * Some extras are only logged to analytics. Others set the flags that launchTiempoActivity
   * forwards, or the last viewed location.
   */
  private void handleExtras(Bundle extras) {
    notificationAlerts = extras.getBoolean("notificacion_alertas", false);
    if (notificationAlerts) {
      analytics.trackEvent("notificacion_alertas", "click");
    }
    boolean notAst = extras.getBoolean("aviso_ast", false);
    if (notAst) {
      int noticeIndex = extras.getInt("type", -1);
      int tempIndex = extras.getInt("temp", -1);
      // Both indexes are checked against the enum sizes before fromValue is called. A missing
      // value (-1) or an out-of-range value skips the event instead of failing.
      if (noticeIndex > -1 && noticeIndex < NoticeType.values().length &&
          tempIndex > -1 && tempIndex < NoticeTemp.values().length) {
        String event = NoticeType.fromValue(noticeIndex).toString();
        event += "_";
        event += NoticeTemp.fromValue(tempIndex).toString();
        analytics.trackEvent("notificacion_asistente", event);
      }
    }
    this.weatherWarningNotice = extras.getBoolean("aviso_wc", false);
    if (weatherWarningNotice) {
      int noticeIndex = extras.getInt("type", -1);
      if (noticeIndex > -1 && noticeIndex < NoticeType.values().length) {
        String event = NoticeType.fromValue(noticeIndex).toString();
        analytics.trackEvent("notificacion_proximas_horas", event);
      }
    }

    radarShortcut = extras.getBoolean("shortcut_radar", false);
    // A news shortcut counts only when the selected country has news.
    newsShortcut = extras.getBoolean("shortcut_noticias", false) &&
        countriesController.getSelectedCountry().hasNews();

    if (extras.getBoolean("not_tbarra", false)) {
      analytics.trackEvent("tbarra", "click");
    }
    if (extras.getBoolean("click_widget", false)) {
      analytics.trackEvent("widget", "click");
    }
    Serializable mId = extras.getSerializable("meteo_id");
    if (mId != null) {
      settings.setUltimoIdVisto((MeteoID) mId);
    }
    // A non-zero "noticias" value forces the news shortcut and keeps that value as the id.
    // "noticias_direct" equal to 0 forces it too and also takes "noticias", which is 0 when
    // absent. Both override the country check above.
    if (extras.getInt("noticias", 0) != 0) {
      newsShortcut = true;
      shortcutNewsId = extras.getInt("noticias", 0);
    }
    if (extras.getInt("noticias_direct", 1) == 0) {
      newsShortcut = true;
      shortcutNewsId = extras.getInt("noticias", 0);
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // For code 1234, a full grant starts a GPS search and any denial falls back to a manual
    // search. Both use the fragment that showSearchScreen created.
    if (requestCode == 1234) {
      if (PermissionHelper.isAllGranted(grantResults)) {
        searchFragment.searchByGps();
      } else {
        searchFragment.startSearch();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // On every resume this re-registers with analytics, stamps the last open time and activates
    // Facebook app-event logging.
    AnalyticsTracker.getInstance(this).register(this);
    settings.markLastTimeOpen();
    AppEventsLogger.activateApp(getApplication());
  }

  @Override
  protected void onStart() {
    // The screen view is tracked before super.onStart runs.
    analytics.trackScreen(this, "inicial");
    super.onStart();
  }

  /**
   * Continues after consent is accepted. It relies on showPolicyDialog having set rootView and
   * policyView. It resets status 2 to 0, resumes updateLocations and reveals the update screen
   * hidden in onCreate.
   */
  public void showAfterUpdate() {
    rootView.removeView(policyView);
    if (settings.getConsentStatus() == 2) {
      settings.setConsentStatus(0);
    }
    updateLocations();
    if (updateScreenShown) {
      findViewById(R.id.update_screen).setVisibility(View.VISIBLE);
    }
  }

  public void launchTiempoActivity() {
    // Activar o desactivar el widget de noticias según el país
    PackageManager pm = getApplicationContext().getPackageManager();
    // The news widget component is enabled or disabled to match whether the selected country has
    // news. DONT_KILL_APP keeps the running process alive.
    if (pm != null) {
      ComponentName componentName = new ComponentName(
          this, WidgetNoticias.class);
      if (countriesController.getSelectedCountry().hasNews()) {
        pm.setComponentEnabledSetting(componentName,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
      } else {
        pm.setComponentEnabledSetting(componentName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
      }
    }

    Intent intent = new Intent(this, TiempoActivity.class);
    if (notificationAlerts) {
      intent.putExtra("not_alertas", true);
    }
    if (weatherWarningNotice) {
      intent.putExtra("aviso_wc", true);
    }

    if (radarShortcut) {
      intent.putExtra("shortcut_radar", true);
    }
    if (newsShortcut) {
      // A non-zero id is looked up as a widget, and its configured news id replaces it; an id of 0
      // is forwarded as it is.
      if (shortcutNewsId != 0) {
        WidgetRepository repository = WidgetRepository.getInstance(this);
        shortcutNewsId = repository.findById(shortcutNewsId)
            .getConfig().getNewsId();
      }
      intent.putExtra("shortcut_noticias", shortcutNewsId);
    }

    startActivity(intent);
    // finish() removes this screen, so Back from TiempoActivity does not return here.
    finish();
  }

  public void navigateToStart() {
    // An empty location list takes priority over the update screen: the user must add a location
    // first.
    if (locationRepository.isEmpty()) {
      showSearchScreen();
    } else if (updateScreenShown) {
      showOnboarding();
    } else {
      launchTiempoActivity();
    }
  }

  public void updateLocations() {
    ForecastManager forecastManager = ForecastManager.getInstance(this);
    boolean anyUpdate = locationRepository.anyNeedsUpdate();
    // When any location is stale, progress is shown: on the update layout the continue button
    // turns into a disabled "updating" label, and otherwise a label and spinner appear. One fetch
    // starts per saved location, each with its own completion listener that shares the list. If
    // nothing is stale, the flow goes straight on to the deep-link check.
    if (anyUpdate) {
      if (updateScreenShown) {
        Button continuaButton = findViewById(R.id.continua);
        continuaButton.setText(getResources().getString(R.string.actualizando));
        continuaButton.setClickable(false);
        continuaButton.setEnabled(false);
      } else {
        findViewById(R.id.actualizando_label).setVisibility(View.VISIBLE);
        findViewById(R.id.progress_actualizando).setVisibility(View.VISIBLE);
      }
      ArrayList<SavedLocation> locations =
          locationRepository.getLocations();
      // The counter is zeroed before the first fetch is started.
      pendingLocationCount = 0;
      for (SavedLocation location : locations) {
        forecastManager.fetchForecast(this, location,
            new LoadCompletionListener(this, locations));
      }
    } else {
      openDeepLinkOrDefault();
    }
  }

  private void showOnboarding() {
    Share.updateFacebookFlag(this);
    WidgetUpdater widgetUpdater = new WidgetUpdater(this);
    widgetUpdater.removeStaleWidgets();
    AchievementRepository achievementRepository =
        AchievementRepository.getInstance(this);
    // The KNOWME achievement is granted only when its progress is still 0, and MEET only when
    // there is more than one saved location and its progress is 0, so neither is granted twice.
    if (achievementRepository.getAchievement(EnumLogro.KNOWME)
        .getProgress() == 0) {
      achievementRepository.updateProgress(
          this, EnumLogro.KNOWME, 1);
    }
    if (locationRepository.size() > 1 &&
        achievementRepository.getAchievement(EnumLogro.MEET).getProgress() == 0) {
      achievementRepository.updateProgress(
          this, EnumLogro.MEET, 1);
    }
    ViewPager pager = findViewById(R.id.pager_novedad);
    // If the current layout has no onboarding pager, the app goes straight to the main screen.
    if (pager == null) {
      launchTiempoActivity();
      return;
    }
    ArrayList<Novedad> novedades = new ArrayList<>();
    novedades.add(new Novedad(R.drawable.ic_novedad_1, R.string
        .novedad_1, 0));
    novedades.add(new Novedad(R.drawable.novedad2, R.string
        .novedad_2, 0));
    if (novedades.isEmpty()) {
      launchTiempoActivity();
    }
    NovedadesPagerAdapter adapter = new NovedadesPagerAdapter(
        novedades);
    pager.setAdapter(adapter);
    BubblePageIndicator bubblePageIndicator = findViewById(R.id.indicators);
    bubblePageIndicator.setFillColor(getResources().getColor(R.color.azul));
    bubblePageIndicator.setPageColor(Color.parseColor("#50009EE2"));
    bubblePageIndicator.setViewPager(pager);
    // The continue button may have been disabled by updateLocations; here it is re-enabled and
    // relabelled, and it now leads on through InicialStartListener.
    Button continuaButton = findViewById(R.id.continua);
    continuaButton.setText(getResources().getString(R.string
        .disfruta));
    continuaButton.setClickable(true);
    continuaButton.setEnabled(true);
    continuaButton.setOnClickListener(new InicialStartListener(this));
  }

  /**
   * Detects the country, swaps in the search fragment and hides the update progress views. It
   * shows a toast when offline and grants KNOWME once.
   */
  private void showSearchScreen() {
    countriesController.detectCountry(this);
    searchFragment = BuscadorFragment.newInstance();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_buscador, searchFragment, "buscador");
    transaction.commit();
    findViewById(R.id.fragment_buscador).setVisibility(View.VISIBLE);
    findViewById(R.id.actualizando_label).setVisibility(View.GONE);
    findViewById(R.id.progress_actualizando).setVisibility(View.GONE);
    if (!AppUtils.isNetworkConnected(this)) {
      Toast.makeText(this, R.string.ups, Toast.LENGTH_SHORT).show();
    }
    Share.updateFacebookFlag(this);
    AchievementRepository achievementRepository =
        AchievementRepository.getInstance(this);
    if (achievementRepository.getAchievement(EnumLogro.KNOWME)
        .getProgress() == 0) {
      achievementRepository.updateProgress(
          this, EnumLogro.KNOWME, 1);
    }
  }

  final void openDeepLinkOrDefault() {
    // All background work is rescheduled first, whichever branch follows.
    WorkScheduler.rescheduleAll(this, true);
    if (deepLinkUri != null && !deepLinkUri.isEmpty()) {
      ResultDeepLink resultadoDeepLink = DeepLinkResolver.parseDeepLink(deepLinkUri);
      if (resultadoDeepLink != null) {
        // Sin localidades solo se abren los enlaces a una localidad
        if (!locationRepository.isEmpty() || resultadoDeepLink.getType() == TypeDeepLink.LOCALIDAD) {
          if (locationRepository.isEmpty()) {
            countriesController.detectCountry(this);
          }
          DeepLinkNavigator deepLinkNavigator = new DeepLinkNavigator(this, resultadoDeepLink);
          deepLinkNavigator.navigate();
        } else {
          navigateToStart();
        }
      } else {
        navigateToStart();
      }
    } else {
      navigateToStart();
    }
  }

  /**
   * Zeroed in updateLocations before any forecast fetch starts; package-visible so other classes
   * in the package can reach it.
   */
  int pendingLocationCount;

  public void showPolicyDialog() {
    // The policy layout is added on top of the activity's content view rather than shown as a
    // dialog; showAfterUpdate removes it again.
    rootView = (ViewGroup) findViewById(android.R.id.content);
    policyView = getLayoutInflater().inflate(
        R.layout.politica, null);
    rootView.addView(policyView);
    AnalyticsTracker analytics = AnalyticsTracker.getInstance(this);
    policyView.findViewById(R.id.confirmacion).setOnClickListener(
        new ConsentAcceptListener(this, analytics)
    );
    policyView.findViewById(R.id.mas_info).setOnClickListener(
        new MasInfoClickListener(this, analytics));
  }

  /**
   * One onboarding page: a drawable, a title string and a description string, where 0 means no
   * description.
   */
  private class Novedad {

    int imageRes;
    int titleRes;
    int descriptionRes;

    public Novedad(int imgRes, int titleRes, int descriptionRes) {
      this.imageRes = imgRes;
      this.titleRes = titleRes;
      this.descriptionRes = descriptionRes;
    }
  }


  /**
   * Each page is inflated fresh and added to the container, and the view itself serves as the page
   * key. That is why isViewFromObject compares the view to the key and destroyItem removes the
   * view directly.
   */
  private class NovedadesPagerAdapter extends PagerAdapter {
    ArrayList<Novedad> novedades;
    LayoutInflater inflater;

    NovedadesPagerAdapter(ArrayList<Novedad> novedades) {
      this.novedades = novedades;
      inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      return novedades.size();
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
      return view.equals(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container,
                                  int position) {
      View itemView = inflater.inflate(R.layout.novedad_1, container, false);
      Novedad novedad = novedades.get(position);
      ImageView imagen = itemView.findViewById(R.id.imagen);
      TextView titulo = itemView.findViewById(R.id.titulo);
      TextView descripcion = itemView.findViewById(R.id.descripcion);
      itemView.setTag(String.valueOf(position));
      titulo.setText(novedad.titleRes);
      // With a description of 0 the text view keeps whatever the layout defines.
      if (novedad.descriptionRes != 0) {
        descripcion.setText(novedad.descriptionRes);
      }
      imagen.setImageResource(novedad.imageRes);
      container.addView(itemView);
      return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      container.removeView((View) object);
    }
  }
}
