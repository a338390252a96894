package aplicacion;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.Robolectric;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import aplicacion.tiempo.R;

/** The way from the app's start to the forecast screen and its drawer, and waiting for the stand-in server. */
final class MapsRun {

    private MapsRun() {
    }

    /**
     * FreshProcess.reset() plus the database handle config.WeatherDatabase keeps in a static field
     * (not of its own type, so reset leaves it): closed, the next test opens its own database.
     */
    static void freshProcess() throws Exception {
        FreshProcess.reset();
        config.WeatherDatabase.getDatabase(org.robolectric.RuntimeEnvironment.getApplication()).close();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        FirstRun.await(what, condition);
    }

    static TiempoActivity toForecast() throws Exception {
        return FirstRun.toForecast();
    }

    /**
     * Opens the drawer of a screen, taps the entry with that id and opens the screen it starts. The
     * drawer slides on each frame's computeScroll, which Robolectric's window never draws: done here.
     */
    static Activity fromDrawer(Activity from, int entry) throws Exception {
        DrawerLayout drawer = from.findViewById(R.id.drawerLayout);
        drawer.openDrawer(Gravity.START);
        slide(drawer, () -> drawer.isDrawerOpen(Gravity.START));
        View item = from.findViewById(entry);
        assertNotNull("drawer entry " + entry, item);
        item.performClick();
        slide(drawer, () -> shadowOf(from).peekNextStartedActivity() != null);
        return open(shadowOf(from).getNextStartedActivity());
    }

    private static void slide(DrawerLayout drawer, BooleanSupplier until) throws InterruptedException {
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue("drawer moved", until.getAsBoolean());
    }

    /** What the stand-in server answers to a path: the figures a screen must show. */
    static JSONObject ask(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("tiempo.server") + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static Activity open(Intent intent) throws ClassNotFoundException {
        assertNotNull(intent);
        return FirstRun.open(intent);
    }
}
