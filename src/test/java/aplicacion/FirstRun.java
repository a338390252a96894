package aplicacion;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import aplicacion.tiempo.R;

/** The way from the app's start to the forecast screen, and waiting for the stand-in server's answers. */
final class FirstRun {

    private FirstRun() {
    }

    /** Runs the main looper (and its clock) until the condition holds; requests answer on Volley's threads. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    /** Launcher, consent accepted, "Madrid" searched and picked: the forecast screen it opens. */
    static TiempoActivity toForecast() throws Exception {
        InicialActivity start = (InicialActivity) AppLauncher.startLauncher();
        start.findViewById(R.id.confirmacion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) start.findViewById(R.id.editorBuscadorMovil)).setText("Madrid");
        ListView results = start.findViewById(R.id.listLocalidades);
        await("search results", () -> results.getAdapter().getCount() > 0);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        await("forecast screen started", () -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertNotNull(next);
        return (TiempoActivity) open(next);
    }

    /** The same on a screen tall enough to lay out every card of the forecast list. */
    static TiempoActivity toForecastTall() throws Exception {
        RuntimeEnvironment.setQualifiers("+h4000dp");
        return toForecast();
    }

    /** The controller of the last activity open() created (to pause and resume it). */
    static ActivityController<? extends Activity> last;

    /** Creates the activity an intent names, as the system would. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        last = Robolectric.buildActivity(type, intent).setup();
        return last.get();
    }
}
