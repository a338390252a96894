/*
 * Tests what the first start lists as places near the user, and what it stores once one is picked
 * or skipped. Each test sets up permission and providers on the Robolectric shadows, starts the
 * launcher or search screen, then polls the result list with await until it fills. The GPS case
 * feeds a simulated fix and expects the nearest place first. The denied case answers the
 * permission request with a refusal and expects the IP-based position to drive the list. The last
 * test keeps providers off and checks that refusing to turn location on is stored in AppSettings.
 */
package aplicacion;

import static aplicacion.SearchTest.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import aplicacion.tiempo.R;
import config.AppSettings;
import localidad.MeteoID;
import searchEngine.SearchResult;

/** The places near the user, by GPS or else by GeoIP, on first run; location left off. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunLocationTest extends StandInAppTest {

    /**
     * Runs before each test, so every launch in this class starts from the same stored consent
     * status instead of whatever a previous test left.
     */
    @Before
    public void consentGiven() {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(0);
    }

    /** Location permission held and the device's position at the given place. */
    static void deviceAt(double lat, double lon) {
        // Grants fine location, enables only the GPS provider and pushes one fix through the
        // shadow LocationManager. Call it before the screen starts so the first location request
        // already finds the permission and the fix.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Stamps the fix with the current time; otherwise it would carry the default time of zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    static String nameAt(ListView list, int row) {
        // Casts the adapter item, so it throws ClassCastException if the list holds anything other
        // than SearchResult rows.
        return ((SearchResult) list.getItemAtPosition(row)).getName();
    }

    @Test
    public void firstRunWithGpsListsNearestPlaceFirstAndAddsThePickedOne() throws Exception {
        // Puts the device at latitude 41.40, longitude 2.17, which the asserts below expect to
        // rank Barcelona first.
        deviceAt(41.40, 2.17);
        InicialActivity start = (InicialActivity) AppLauncher.startLauncher();

        await("nearby places", () -> results(start) != null && results(start).getCount() > 0);
        ListView list = results(start);
        assertEquals("Barcelona", nameAt(list, 0));
        // Builds row 0's view from the adapter and clicks it, as a tap on the first suggestion
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        await("the next screen started", () -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(TiempoActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The picked place's id must now be stored as the last one seen, which the next screen
        // opens on.
        assertEquals(new MeteoID(1002, 0), AppSettings.getInstance(start).getUltimoIdVisto());
    }

    @Test
    public void skipOnFirstRunAddsTheNearestPlaceWithoutAPick() throws Exception {
        deviceAt(41.40, 2.17);
        InicialActivity start = (InicialActivity) AppLauncher.startLauncher();
        // Runs the queued main-thread work of the launch so the skip button is set up before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.saltar_busqueda).performClick();

        await("the next screen started", () -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(new MeteoID(1002, 0), AppSettings.getInstance(start).getUltimoIdVisto());
    }

    @Test
    public void firstRunWithLocationDeniedListsPlacesNearTheGeoIpPosition() throws Exception {
        // No permission is granted here, so the launch has to explain itself and then ask.
        InicialActivity start = (InicialActivity) AppLauncher.startLauncher();
        shadowOf(Looper.getMainLooper()).idle();
        // asked once, with the app's explanation first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Proves a permission request was issued after the dialog's positive button, before the
        // answer is faked.
        assertNotNull(shadowOf(start).getLastRequestedPermission());
        // Delivers the refusal by calling the result callback directly with request code 1234 and
        // a denied result.
        start.onRequestPermissionsResult(1234, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        await("nearby places", () -> results(start) != null && results(start).getCount() > 0);
        ListView list = results(start);
        // the stand-in locates a loopback caller in Madrid; the nearest come first
        assertEquals("Madrid", nameAt(list, 0));
        // The second row checks that the ordering by distance goes past the first match.
        assertEquals("Zaragoza", nameAt(list, 1));
    }

    @Test
    public void refusingToTurnLocationOnListsByNameAndIsRemembered() throws Exception {
        // Permission is held but both the GPS and the network providers are off, so the search
        // screen has to ask for location to be turned on.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        BuscadorActivity buscador = Robolectric.buildActivity(BuscadorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the system's "turn location on" answer comes back refused
        buscador.onActivityResult(5454, Activity.RESULT_CANCELED, null);
        // Exactly ten rows are expected once the screen falls back from location to a listing by
        // name.
        await("ten results", () -> results(buscador).getCount() == 10);
        assertTrue(AppSettings.getInstance(app).isResolutionCancelled());
    }
}
