/*
 * Runs the app's launcher under Robolectric and checks where the first screen leads, depending on
 * the consent status, saved location and update flag kept in AppSettings. Clicks take the place of
 * the user, and captured intents take the place of the system. After a click the test idles the
 * main looper, so posted work such as fragment transactions has run before views or fragments are
 * checked. Robolectric does not pass results between activities the test builds by hand, so the
 * second test carries each result back itself, innermost screen first.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import aplicacion.tiempo.R;
import config.AppSettings;

/** The app's start from the manifest's launcher, through the consent overlay. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandInAppTest {

    @Test
    public void firstRunShowsConsentAndAcceptingRoutesToSearch() throws Exception {
        // With nothing stored yet, the launcher shows the consent overlay and has not added the
        // search fragment.
        InicialActivity start = (InicialActivity) AppLauncher.startLauncher();
        View accept = start.findViewById(R.id.confirmacion);
        assertNotNull("consent overlay shown", accept);
        // Checking the fragment is absent here shows that accepting the consent is what adds it.
        assertNull(start.getSupportFragmentManager().findFragmentByTag("buscador"));

        accept.performClick();
        // Fragment commits are asynchronous, so without idling, the fragment and overlay checks
        // below would still see the state from before the click.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull("overlay removed", start.findViewById(R.id.confirmacion));
        // Accepting stores status 0, while refusing personalised ads in the next test stores 1.
        assertEquals(0, AppSettings.getInstance(start).getConsentStatus());
        // no saved location: the search screen is the route taken
        assertNotNull(start.getSupportFragmentManager().findFragmentByTag("buscador"));
        assertEquals(View.VISIBLE, start.findViewById(R.id.fragment_buscador).getVisibility());
    }

    @Test
    public void refusingPersonalisedAdsStoresNonPersonalisedStatus() throws Exception {
        InicialActivity start = (InicialActivity) AppLauncher.startLauncher();
        // The more-info link starts AboutUsActivity for a result; Robolectric only records that
        // intent, so the screen is built from it.
        start.findViewById(R.id.mas_info).performClick();
        ShadowActivity.IntentForResult about = shadowOf(start).getNextStartedActivityForResult();
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        AboutUsActivity terms = Robolectric.buildActivity(AboutUsActivity.class, about.intent).setup().get();

        terms.findViewById(R.id.configurar).performClick();
        ShadowActivity.IntentForResult privacy = shadowOf(terms).getNextStartedActivityForResult();
        ConfiguracionPrivacidadActivity settings =
                Robolectric.buildActivity(ConfiguracionPrivacidadActivity.class, privacy.intent).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.anuncios_check)).setChecked(false);
        settings.findViewById(R.id.guardar_configuracion).performClick();

        // the results travel back as the host hands them on
        shadowOf(terms).receiveResult(privacy.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(start).receiveResult(about.intent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        // Idling lets the work started by the delivered result finish before the stored status and
        // the overlay are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, AppSettings.getInstance(start).getConsentStatus());
        assertNull("overlay removed", start.findViewById(R.id.confirmacion));
        assertNotNull(start.getSupportFragmentManager().findFragmentByTag("buscador"));
    }

    @Test
    public void whatsNewShowsOnceAfterADatabaseUpgrade() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Seeding a saved location and an accepted consent means the launcher skips both the
        // overlay and the search route.
        Places.save(app, 1001, "Madrid", 28, "Madrid");
        AppSettings settings = AppSettings.getInstance(app);
        settings.setConsentStatus(0);
        // The update flag asks for the what's-new pages on the next start.
        settings.setUpdateScreen(true);

        InicialActivity start = (InicialActivity) AppLauncher.startLauncher();
        // The continue button is enabled some time after start, so the test waits for it rather
        // than asserting at once.
        await("the continue button enabled", () -> start.findViewById(R.id.continua).isEnabled());
        androidx.viewpager.widget.ViewPager pager = start.findViewById(R.id.pager_novedad);
        assertEquals(2, pager.getAdapter().getCount());
        start.findViewById(R.id.continua).performClick();
        // The click's started activity is only captured, so the test compares its class name.
        assertEquals(TiempoActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // A second launch shows no pager, so showing it once is enough to clear the update flag.
        InicialActivity again = (InicialActivity) AppLauncher.startLauncher();
        assertNull("shown once", again.findViewById(R.id.pager_novedad));
    }
}
