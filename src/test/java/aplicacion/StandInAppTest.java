package aplicacion;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import aplicacion.tiempo.R;
import config.AppSettings;
import localidad.LocationManager;
import localidad.SavedLocation;
import searchEngine.LocationSearch;
import searchEngine.SearchResult;
import standin.NewsStandIn;
import standin.StandInServer;

/**
 * What each test of the app needs: the stand-in server, the setting that points at it, a new
 * process whose database is closed at the end; and the steps the tests share: waiting for the
 * server's answers, the ways from the launcher to the forecast screen and through its drawer.
 */
public abstract class StandInAppTest {

    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.startDefault();
        System.setProperty("tiempo.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newProcess() throws Exception {
        FreshProcess.reset();
        NewsStandIn.clearReceived();
    }

    @After
    public void closeDatabase() {
        config.WeatherDatabase.getDatabase(RuntimeEnvironment.getApplication()).close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, 30 s at most, and fails when it
     * doesn't come: requests answer on Volley's threads.
     */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("waited for " + what, met);
        idle();
    }

    /** What the stand-in server answers to a path. */
    static String read(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The same for a JSON answer: the figures a screen must show. */
    static JSONObject ask(String path) throws Exception {
        return new JSONObject(read(path));
    }

    /** Launcher, consent accepted, "Madrid" searched and picked: the forecast screen it opens. */
    static TiempoActivity toForecast() throws Exception {
        InicialActivity start = (InicialActivity) AppLauncher.startLauncher();
        start.findViewById(R.id.confirmacion).performClick();
        idle();
        ((EditText) start.findViewById(R.id.editorBuscadorMovil)).setText("Madrid");
        ListView results = start.findViewById(R.id.listLocalidades);
        await("search results", () -> results.getAdapter().getCount() > 0);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        return next(start, TiempoActivity.class);
    }

    /** The same on a screen tall enough to lay out every card of the forecast list. */
    static TiempoActivity toForecastTall() throws Exception {
        RuntimeEnvironment.setQualifiers("+h4000dp");
        return toForecast();
    }

    /**
     * The app's start of a user with saved locations, who answered the consent (unanswered, it is
     * taken as given): the launcher refreshes stale forecasts and hands on to the main screen.
     */
    static TiempoActivity launch() throws Exception {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        if (settings.getConsentStatus() == 2) {
            settings.setConsentStatus(0);
        }
        return next(AppLauncher.startLauncher(), TiempoActivity.class);
    }

    /** The same once the stand-in's place 1001 (Madrid, found by id as the search does) is saved. */
    static TiempoActivity startWithSavedLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<SearchResult> found = new ArrayList<>();
        new LocationSearch((type, results, query, error) -> {
            if (results != null) {
                found.addAll(results);
            }
        }, app).searchById(1001);
        await("place 1001 found", () -> !found.isEmpty());
        LocationManager.getInstance(app).addLocation(new SavedLocation(found.get(0), true, true, false, true), app);
        return launch();
    }

    /**
     * Opens the drawer of a screen, taps the entry with that id (the menu's negative ids) and opens
     * the screen it starts. The drawer slides on each frame's computeScroll, which Robolectric's
     * window never draws: done here.
     */
    static <T extends Activity> T openFromDrawer(Activity host, int entryId, Class<T> screen) throws Exception {
        DrawerLayout drawer = host.findViewById(R.id.drawerLayout);
        drawer.openDrawer(Gravity.START);
        slide(drawer, "drawer open", () -> drawer.isDrawerOpen(Gravity.START));
        View entry = host.findViewById(entryId);
        if (entry == null) {
            RecyclerView menu = host.findViewById(R.id.lista);
            menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
            idle();
            entry = host.findViewById(entryId);
        }
        assertNotNull("drawer entry " + entryId, entry);
        entry.performClick();
        slide(drawer, "drawer closed", () -> !drawer.isDrawerVisible(Gravity.START));
        return next(host, screen);
    }

    /** Steps the drawer's slide frame by frame until it reaches the state asked for. */
    static void slide(DrawerLayout drawer, String what, BooleanSupplier until) {
        for (int frame = 0; frame < 100 && !until.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(what, until.getAsBoolean());
    }

    /** The controller of the last activity open() created (to pause and resume it). */
    static ActivityController<? extends Activity> last;

    /** Creates the activity an intent names, as the system would. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        last = Robolectric.buildActivity(type, intent).setup();
        idle();
        return last.get();
    }

    /** Waits for the host to start a screen of the given class and opens it with the intent it got. */
    protected static <T extends Activity> T next(Activity host, Class<T> screen) throws Exception {
        ShadowActivity shadow = shadowOf(host);
        await(screen.getSimpleName() + " started by " + host.getClass().getSimpleName(), () -> {
            Intent started;
            while ((started = shadow.peekNextStartedActivity()) != null
                    && (started.getComponent() == null || !started.getComponent().getClassName().equals(screen.getName()))) {
                shadow.getNextStartedActivity();
            }
            return started != null;
        });
        return screen.cast(open(shadow.getNextStartedActivity()));
    }

    /** The request of the interstitial AdManager holds (it keeps it in a field, as the SDK's ad). */
    static com.google.android.gms.ads.doubleclick.PublisherAdRequest interstitialRequest(Activity activity) throws Exception {
        java.lang.reflect.Field field = ads.AdManager.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        Object ad = field.get(ads.AdManager.getInstance(activity));
        return ad == null ? null : ((com.google.android.gms.ads.doubleclick.PublisherInterstitialAd) ad).getLastRequest();
    }
}
