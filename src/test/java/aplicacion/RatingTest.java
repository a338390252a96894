/*
 * Robolectric tests of the rating prompt on TiempoActivity. Each resume counts down a counter in
 * AppSettings, and the prompt appears on the resume that finds it at zero. The tests check what
 * each answer stores in RatingRepository, which screen it starts and what the counter becomes.
 * Each test reaches the forecast screen through toForecast, then uses comeBack to pause and resume
 * it, which tells a newly opened prompt apart from one the activity already held.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import aplicacion.tiempo.R;
import config.AppSettings;
import config.RatingRepository;
import config.ValoracionTipo;

/** The rating prompt on the forecast screen and the footer's rate button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-h4000dp")
public class RatingTest extends StandInAppTest {

    /** Leaves and comes back to the forecast screen; returns the prompt if a new one opened. */
    private static Dialog comeBack(TiempoActivity tiempo, ActivityController<? extends Activity> forecast) {
        // Compared by identity afterwards: the field may still hold the dialog of an earlier
        // resume, so only a different object counts as a new prompt.
        Dialog before = tiempo.dialogoValoracion;
        forecast.pause().resume();
        Dialog now = tiempo.dialogoValoracion;
        // Gives null both for the same dialog and for a new one that is not showing. Callers that
        // use the result directly rely on having set the counter to zero first.
        return now != before && now.isShowing() ? now : null;
    }

    @Test
    public void promptCountsDownThenLaterWaitsADay() throws Exception {
        TiempoActivity tiempo = toForecast();
        // Captured now, while last is the forecast screen's controller set by toForecast's next().
        // Any later open() would overwrite it.
        ActivityController<? extends Activity> forecast = last;
        AppSettings settings = AppSettings.getInstance(tiempo);
        // Starting at 1, the first resume only counts down to 0, and the second resume shows the
        // prompt.
        settings.setContadorValoracionRestante(1);
        assertNull(comeBack(tiempo, forecast));
        assertEquals(0, settings.getContadorValoracionRestante());
        Dialog prompt = comeBack(tiempo, forecast);
        assertTrue(prompt != null);

        // shown = "later": stored now, the countdown starts over
        assertEquals(ValoracionTipo.MAS_TARDE, RatingRepository.getInstance(tiempo).getRating().getTipo());
        assertEquals(15, settings.getContadorValoracionRestante());
        // at 0 again within 24 hours of "later": not shown, countdown starts over
        settings.setContadorValoracionRestante(0);
        assertNull(comeBack(tiempo, forecast));
        assertEquals(15, settings.getContadorValoracionRestante());
    }

    @Test
    public void likeOpensTheStoreThenTheFooterOffersRating() throws Exception {
        TiempoActivity tiempo = toForecast();
        AppSettings settings = AppSettings.getInstance(tiempo);
        // Setting 0 directly skips the countdown, so the very next resume shows the prompt.
        settings.setContadorValoracionRestante(0);
        Dialog prompt = comeBack(tiempo, last);
        prompt.findViewById(R.id.boton_valorar).performClick();
        Intent store = shadowOf(tiempo).getNextStartedActivity();
        // Compared against getPackageName() rather than a literal, so the check follows the test
        // build's own package.
        assertEquals("market://details?id=" + tiempo.getPackageName(), store.getDataString());
        assertEquals(ValoracionTipo.VALORADA, RatingRepository.getInstance(tiempo).getRating().getTipo());
        // After a "rated" answer the counter is -1 rather than a reset value, and the final
        // comeBack below finds no new prompt.
        assertEquals(-1, settings.getContadorValoracionRestante());
        assertFalse(prompt.isShowing());

        // the forecast screen opened again shows the footer's rate button
        TiempoActivity again = (TiempoActivity) open(tiempo.getIntent());
        await("footer", () -> again.findViewById(R.id.boton2) != null);
        // The Spanish label follows from the es-rES qualifier in the class's @Config.
        assertEquals("Valóranos", ((android.widget.TextView) again.findViewById(R.id.boton2)).getText().toString());
        again.findViewById(R.id.boton2).performClick();
        assertEquals("market://details?id=" + tiempo.getPackageName(), shadowOf(again).getNextStartedActivity().getDataString());
        assertNull(comeBack(again, last));
    }

    @Test
    public void dislikeOpensFeedback() throws Exception {
        TiempoActivity tiempo = toForecast();
        AppSettings.getInstance(tiempo).setContadorValoracionRestante(0);
        // The result is dereferenced directly. With the counter at 0 the prompt must be up, and a
        // null here ends the test with an exception.
        comeBack(tiempo, last).findViewById(R.id.boton_feedback).performClick();
        Intent feedback = shadowOf(tiempo).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The default false would be returned if the extra were absent, so true proves the
        // feedback screen was asked to show its FAQ option.
        assertTrue(feedback.getBooleanExtra("faqoption", false));
        assertEquals(ValoracionTipo.FEEDBACK, RatingRepository.getInstance(tiempo).getRating().getTipo());
    }

    @Test
    public void settingsOfferRatingOnceAPromptWasAnswered() throws Exception {
        TiempoActivity tiempo = toForecast();
        AppSettings.getInstance(tiempo).setContadorValoracionRestante(0);
        comeBack(tiempo, last).dismiss(); // "later", dated now
        // -6 is the settings entry's negative view id in the drawer menu. openFromDrawer scrolls
        // the menu if that entry is not laid out yet.
        Activity settings = openFromDrawer(tiempo, -6, OpcionesActivity.class);

        settings.findViewById(R.id.valoranos).performClick();
        assertEquals("market://details?id=" + tiempo.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
