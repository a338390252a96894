/*
 * Robolectric tests of location search. They cover the toolbar path from TiempoActivity into
 * BuscadorActivity and back to the added place's page, and the typing rules of the search box: a
 * pause, at least three letters, an optional region after a comma, and a country label. They also
 * check the cap of ten saved locations and LocationSearch answering both a check and an
 * activation. madridSaved writes AppSettings and LocationManager through the application context
 * before any activity starts. type and results reach the search box and list of whichever screen
 * hosts them.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import aplicacion.tiempo.R;
import config.AppSettings;
import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;
import searchEngine.LocationSearch;
import searchEngine.SearchResult;
import searchEngine.SearchType;

/** Search a location by name and add it, from the main screen's toolbar; the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StandInAppTest {

    /** The app as a user left it: consent given and Madrid saved. */
    static void madridSaved() {
        // The application context is used because no activity exists yet when this runs.
        Context app = RuntimeEnvironment.getApplication();
        // With status 0 already stored, launch() leaves the consent alone, since it only changes
        // status 2.
        AppSettings.getInstance(app).setConsentStatus(0);
        SearchResult madrid = new SearchResult(new MeteoID(1001, 0), "Comunidad de Madrid, España", null, 28, "es",
                "Madrid", 58, "\uD83C\uDDEA\uD83C\uDDF8", 40.4165, -3.70256, null, false, 0, 0);
        LocationManager.getInstance(app).addLocation(new SavedLocation(madrid, true, true, false, true), app);
    }

    static void type(Activity host, String text) {
        ((EditText) host.findViewById(R.id.editorBuscadorMovil)).setText(text);
    }

    static ListView results(Activity host) {
        return host.findViewById(R.id.listLocalidades);
    }

    @Test
    public void toolbarSearchTypedNameAddsPlaceAndShowsItsPage() throws Exception {
        madridSaved();
        TiempoActivity main = launch();

        // Clicking the menu item records a start-for-result instead of opening the screen, so the
        // test builds BuscadorActivity itself from the recorded intent.
        shadowOf(main).clickMenuItem(R.id.buscador);
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        // 12 is the request code the result must come back under; receiveResult below reuses the
        // same intent.
        assertEquals(12, search.requestCode);
        BuscadorActivity buscador = Robolectric.buildActivity(BuscadorActivity.class, search.intent).setup().get();
        // no location permission: every place of the country is listed
        await("ten results", () -> results(buscador).getCount() == 10);

        type(buscador, "sevi");
        // "sevi" narrows the ten places to Sevilla alone, whose id 1003 the assertions below
        // expect.
        await("one result", () -> results(buscador).getCount() == 1);
        ListView list = results(buscador);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Polled, so the test passes whether the screen finishes on the click itself or after an
        // answer arrives.
        await("the search screen closed", buscador::isFinishing);

        Intent data = shadowOf(buscador).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(buscador).getResultCode());
        assertEquals(new MeteoID(1003, 0), data.getSerializableExtra("meteo_id"));
        // The place is already in LocationManager before main receives the result, so the search
        // screen is what saves it.
        assertEquals("Sevilla", LocationManager.getInstance(main).findLocation(new MeteoID(1003, 0)).getName());

        // Hands the result to main as the system would. Idling then lets the pager move to the new
        // page.
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = main.findViewById(R.id.carrusel);
        // The MeteoID of the current page shows that the pager switched to the added place.
        assertEquals(new MeteoID(1003, 0), main.adaptadorPaginas.getMeteoIdAt(pages.getCurrentItem()));
    }

    @Test
    public void typingSearchesAfterAPauseFromThreeLettersWithTheRegionAfterAComma() throws Exception {
        // Built with no caller intent; the ten example places still appear before anything is
        // typed.
        BuscadorActivity buscador = Robolectric.buildActivity(BuscadorActivity.class).setup().get();
        await("ten results", () -> results(buscador).getCount() == 10);
        View loading = buscador.findViewById(R.id.cargando);

        // under three letters nothing is searched: the examples come back once the typing pauses
        type(buscador, "se");
        Thread.sleep(500);
        await("the more-letters hint", () -> buscador.findViewById(R.id.mas_letras).getVisibility() == View.VISIBLE);
        // Two letters never start a search, so the loading view stays gone.
        assertEquals(View.GONE, loading.getVisibility());

        type(buscador, "sevilla, andalucía");
        // Idling without advancing the clock runs the posted work but stays inside the typing
        // pause.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no search before the pause", View.GONE, loading.getVisibility());
        // One visible result: Sevilla, kept by the region written after the comma.
        await("the region filtered result", () -> results(buscador).getVisibility() == View.VISIBLE && results(buscador).getCount() == 1);

        // the region narrows the search; one of two letters or fewer is dropped
        type(buscador, "valencia, andalucía");
        // Valencia has no match within andalucía, so the region filter leaves nothing and the
        // not-found notice shows.
        await("the not-found notice", () -> buscador.findViewById(R.id.localidad_no_encontrada).getVisibility() == View.VISIBLE);
        // "xx" has only two letters, so the region is dropped and Valencia is found by its name
        // alone.
        type(buscador, "valencia, xx");
        await("the results again", () -> results(buscador).getVisibility() == View.VISIBLE);
        assertEquals("Valencia", ((SearchResult) results(buscador).getItemAtPosition(0)).getName());

        // a place of another country than the profile's is labelled with that country
        type(buscador, "paris");
        await("the result", () -> results(buscador).getCount() == 1
                && "Paris".equals(((SearchResult) results(buscador).getItemAtPosition(0)).getName()));
        View row = results(buscador).getAdapter().getView(0, null, results(buscador));
        // The row must hold the name, one or more spaces, a word starting with "Fran", then a
        // space. \S+ accepts any ending of that country word.
        assertTrue(((TextView) row.findViewById(R.id.localidad)).getText().toString().matches("Paris +Fran\\S+ "));
    }

    @Test
    public void eleventhLocationEvictsTheOldestUnpinnedOneThatIsNotLive() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locations = LocationManager.getInstance(app);
        // Eleven places with ids 1001 to 1011 are added, one more than the ten that can be kept.
        for (int i = 0; i < 11; i++) {
            int id = 1001 + i;
            SearchResult place = new SearchResult(new MeteoID(id, 0), "", null, 0, "es", "Place " + id, 58, "", 40, -3,
                    null, false, 0, 0);
            // the first is pinned, the second is the live one
            locations.addLocation(new SavedLocation(place, i != 1, i == 0, i == 1, true), app);
        }
        assertEquals(10, locations.size());
        assertNotNull(locations.findLocation(new MeteoID(1001, 0)));
        assertNotNull(locations.findLocation(new MeteoID(1002, 0)));
        // 1003 is the oldest place that is neither the pinned one nor the live one, so it is
        // dropped, while 1011, the newest, stays.
        assertNull(locations.findLocation(new MeteoID(1003, 0)));
        assertNotNull(locations.findLocation(new MeteoID(1011, 0)));
    }

    @Test
    public void checkAndActivationOfAPickedPlaceBothGetAnswered() throws Exception {
        Map<SearchType, String> answers = new HashMap<>();
        // The listener keeps only the text for each SearchType, so two keys mean one answer of
        // each type came.
        LocationSearch search = new LocationSearch((type, found, text, error) -> answers.put(type, text),
                RuntimeEnvironment.getApplication());
        // Both requests go out back to back, and their answers may arrive in either order.
        search.checkLocationId(1003);
        search.activateLocation(new MeteoID(1003, 0));
        await("both answers", () -> answers.size() == 2);
        // Activation answers with the text "true"; for the check, only that an answer came is
        // asserted.
        assertEquals("true", answers.get(SearchType.ACTIVATE));
        assertTrue(answers.containsKey(SearchType.CHECK));
    }
}
