/*
 * Opens the app the way the system would for web links, launcher shortcuts and notification taps,
 * following each chain of started activities. link resolves a URL through the manifest's VIEW
 * filters and requires exactly one match. next waits for an activity's next started intent,
 * because that intent depends on server answers arriving on other threads. shownLocation opens
 * TiempoActivity and reads the name of its current page's location. setUp sets a Spanish SIM for
 * every test, and later steps in a test rely on locations that its earlier links saved.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import alertas.AlertNotification;
import alertas.AlertNotifier;
import aplicacion.tiempo.R;
import config.AppSettings;
import deepLink.ResultDeepLink;
import deepLink.TypeDeepLink;
import localidad.LocationManager;
import localidad.MeteoID;
import welraRen.NewsCategory;

/**
 * Deep links, launcher shortcuts and notification taps from the app's start, through the
 * manifest's filters, InicialActivity, DeepLinkResolver, DeepLinkNavigator and TiempoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends StandInAppTest {

    /**
     * Base of every link built here; each test appends a page path to it.
     */
    private static final String SITE = "https://www.forecast.example/";
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a Spanish SIM: the country profile with news and alerts
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("es");
        AppSettings.getInstance(app).setConsentStatus(0);
    }

    /** The system's way in: the activity whose manifest filter takes the VIEW intent. */
    private Intent link(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        // Exactly one activity must accept each URL, and the URL serves as the failure message.
        assertEquals(url, 1, found.size());
        // The explicit class name lets open build that activity directly from the intent.
        return view.setClassName(app, found.get(0).activityInfo.name);
    }

    /** The next activity it starts, once the server's answers (on other threads) have come in. */
    private static Intent next(Activity activity) throws Exception {
        // peek leaves the intent queued, so getNextStartedActivity then consumes that same intent.
        await(activity + " to start a screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The location of the page TiempoActivity shows when it opens. */
    private String shownLocation(Intent tiempo) throws Exception {
        assertEquals(TiempoActivity.class.getName(), tiempo.getComponent().getClassName());
        ViewPager pages = open(tiempo).findViewById(R.id.carrusel);
        // The current pager item gives a MeteoID, which LocationManager turns into the saved
        // location's name.
        MeteoID shown = ((TiempoPagerAdapter) pages.getAdapter()).getMeteoIdAt(pages.getCurrentItem());
        return LocationManager.getInstance(app).getLocation(shown).getName();
    }

    @Test
    public void withNoSavedLocationOnlyALocationLinkOpensAndSavesIt() throws Exception {
        // With nothing saved, a non-location link stays on InicialActivity and shows the search
        // fragment without starting another screen.
        InicialActivity first = (InicialActivity) open(link(SITE + "radar-espana.html"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNotNull("search screen", first.getSupportFragmentManager().findFragmentByTag("buscador"));

        // A location link does start TiempoActivity and records MeteoID(1001, 0), the number in
        // the page name, as the last location seen.
        Intent tiempo = next(open(link(SITE + "madrid-1-1001.html")));
        assertEquals(new MeteoID(1001, 0), AppSettings.getInstance(app).getUltimoIdVisto());
        assertEquals("Madrid", shownLocation(tiempo));
    }

    @Test
    public void eachLinkTypeOpensItsScreenWithItsItem() throws Exception {
        // a location by geoname, then one by page name: both found on the server and saved
        assertEquals("Madrid", shownLocation(next(open(link(SITE + "gn/3117735.htm")))));
        assertEquals("Barcelona", shownLocation(next(open(link(SITE + "barcelona.htm")))));
        // a geoname link without a number starts as the launcher does, on the last location seen
        assertEquals("Barcelona", shownLocation(next(open(link(SITE + "gn/abc.htm")))));

        // LinkedHashMap keeps insertion order, so the links open in the order listed.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("avisos-meteorologicos/", AlertasActivity.class);
        screens.put("satelites/", SateliteImagenActivity.class);
        screens.put("mapas-meteorologicos/mar/", MapaImagenActivity.class);
        screens.put("radar-espana.html", RadarActivity.class);
        screens.put("faq.html", FAQActivity.class);
        screens.put("noticias/ciencia/eclipse-total_amp.html", NoticiasActivity.class);
        screens.put("contacto-1-2-3.html", WebActivity.class);
        for (Map.Entry<String, Class<?>> e : screens.entrySet()) {
            Intent tiempo = next(open(link(SITE + e.getKey())));
            // Each link first starts TiempoActivity, and opening that starts the target screen
            // carrying the resolved ResultDeepLink under "result_dl".
            Intent screen = next(open(tiempo));
            assertEquals(e.getKey(), e.getValue().getName(), screen.getComponent().getClassName());
            ResultDeepLink handed = (ResultDeepLink) screen.getSerializableExtra("result_dl");
            // Only three screens get item checks: the sea map's type, the news article's type,
            // category and code, and the web page's full URL.
            if (e.getValue() == MapaImagenActivity.class) {
                assertEquals("oleajetotal", handed.getMapType());
            } else if (e.getValue() == NoticiasActivity.class) {
                assertEquals(TypeDeepLink.NOTICIAS, handed.getType());
                assertEquals(NewsCategory.CIENCIA, handed.getCategory());
                assertEquals("eclipse-total", handed.getUrlCode());
            } else if (e.getValue() == WebActivity.class) {
                assertEquals(SITE + e.getKey(), screen.getStringExtra("url"));
            }
        }
    }

    @Test
    public void shortcutsAndNotificationTapsOpenTheirScreens() throws Exception {
        // These two links save Madrid, then Barcelona; the notification check below depends on
        // this order.
        next(open(link(SITE + "madrid-1-1001.html")));
        next(open(link(SITE + "barcelona.htm")));

        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        Map<String, Intent> byId = new LinkedHashMap<>();
        for (ShortcutInfo s : shortcuts.getDynamicShortcuts()) {
            byId.put(s.getId(), s.getIntent());
        }
        // After these links the dynamic shortcuts are exactly the radar and news ones, compared by
        // id as a set.
        assertEquals(Set.of("shortcut_radar", "SHORTCUT_NOTICIAS"), byId.keySet());
        // A shortcut takes two hops: its intent starts a screen that in turn starts the target.
        Intent radar = next(open(next(open(byId.get("shortcut_radar")))));
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        Intent news = next(open(next(open(byId.get("SHORTCUT_NOTICIAS")))));
        assertEquals(NoticiasActivity.class.getName(), news.getComponent().getClassName());
        // The news shortcut opens the list, so no article id is passed.
        assertFalse("the list, no article", news.hasExtra("id_noticia"));

        // the status-bar temperature notification is for the first location; its tap opens it
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new MeteoNotificationBuilder(app).refreshNotification();
        // The notification posted under id 33 is read back, and its PendingIntent's saved intent
        // is what a tap would send.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(33).contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("not_tbarra", false));
        // The tap shows Madrid, the first location saved, although Barcelona was opened last.
        assertEquals("Madrid", shownLocation(next(open(tap))));

        // an alert notification's tap opens the alerts map as coming from the notification
        notifications.cancelAll();
        new AlertNotifier(app).showAlertNotification(
                new ArrayList<>(List.of(new AlertNotification(28, 2, 1, System.currentTimeMillis()))), 1, 2);
        Notification alert = shadowOf(notifications).getAllNotifications().get(0);
        Intent alerts = next(open(next(open(shadowOf(alert.contentIntent).getSavedIntent()))));
        assertEquals(AlertasActivity.class.getName(), alerts.getComponent().getClassName());
        // "not_alertas" tells AlertasActivity it was reached from the notification.
        assertTrue(alerts.getBooleanExtra("not_alertas", false));
    }
}
