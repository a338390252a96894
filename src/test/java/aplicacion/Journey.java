package aplicacion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import aplicacion.tiempo.R;
import localidad.LocationManager;
import localidad.SavedLocation;
import searchEngine.LocationSearch;
import searchEngine.SearchResult;

/** Steps the jobs of settings, themes and ads share: a returning user's start, the drawer, the next screen. */
final class Journey {

    private Journey() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on Volley's threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * A user who saved the stand-in's place 1001 (Madrid, found by id as the search does) starts
     * the app from the launcher; the start refreshes its forecast and opens the main screen.
     */
    static TiempoActivity startWithSavedLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<SearchResult> found = new ArrayList<>();
        new LocationSearch((type, results, query, error) -> {
            if (results != null) {
                found.addAll(results);
            }
        }, app).searchById(1001);
        waitFor(() -> !found.isEmpty());
        LocationManager.getInstance(app).addLocation(new SavedLocation(found.get(0), true, true, false, true), app);

        Activity start = AppLauncher.startLauncher();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        return next(start, TiempoActivity.class);
    }

    /** Taps a drawer entry (ids are the menu's negative ids) and opens the screen it launches. */
    static <T extends Activity> T openFromDrawer(Activity host, int entryId, Class<T> screen) throws Exception {
        DrawerLayout drawer = host.findViewById(R.id.drawerLayout);
        drawer.openDrawer(Gravity.START);
        slide(drawer);
        RecyclerView menu = host.findViewById(R.id.lista);
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        idle();
        View entry = host.findViewById(entryId);
        entry.performClick();
        slide(drawer);
        return next(host, screen);
    }

    /** The request of the interstitial AdManager holds (it keeps it in a field, as the SDK's ad). */
    static com.google.android.gms.ads.doubleclick.PublisherAdRequest interstitialRequest(Activity activity) throws Exception {
        java.lang.reflect.Field field = ads.AdManager.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        Object ad = field.get(ads.AdManager.getInstance(activity));
        return ad == null ? null : ((com.google.android.gms.ads.doubleclick.PublisherInterstitialAd) ad).getLastRequest();
    }

    /** Runs the drawer's slide frame by frame, as drawing the screen would, until it settles. */
    private static void slide(DrawerLayout drawer) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        idle();
    }

    /** Builds the screen the host started last of the given class, with the intent it got. */
    static <T extends Activity> T next(Activity host, Class<T> screen) {
        idle();
        ShadowActivity shadow = shadowOf(host);
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                T activity = Robolectric.buildActivity(screen, intent).setup().get();
                idle();
                return activity;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started by " + host.getClass().getSimpleName());
    }
}
