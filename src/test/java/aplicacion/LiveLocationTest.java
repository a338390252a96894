/*
 * Tests the drawer switch that turns on a live location and the re-check done when the main screen
 * resumes. One saved place and a simulated GPS fix are set up, the switch is clicked, and the test
 * waits for a primary location with the nearby name. The device is then moved and the same
 * activity controller is paused and resumed, after which the primary location must follow the new
 * place while the earlier one is removed and the count stays at two.
 */
package aplicacion;

import static aplicacion.FirstRunLocationTest.deviceAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import aplicacion.tiempo.R;
import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

/** The drawer's live-location switch and its silent re-check on resume. */
@RunWith(RobolectricTestRunner.class)
public class LiveLocationTest extends StandInAppTest {

    /**
     * Returns the first CompoundButton among the live card's direct children, failing the test if
     * there is none.
     */
    static CompoundButton liveSwitch(TiempoActivity main) {
        ViewGroup card = main.findViewById(R.id.localidad_live);
        for (int i = 0; i < card.getChildCount(); i++) {
            if (card.getChildAt(i) instanceof CompoundButton) {
                return (CompoundButton) card.getChildAt(i);
            }
        }
        throw new AssertionError("no live switch in the drawer");
    }

    @Test
    public void switchOnMakesTheNearbyPlaceLiveAndResumeFollowsTheUser() throws Exception {
        SearchTest.madridSaved();
        // Fix placed at latitude 39.50, longitude -0.40, which the asserts expect to resolve to
        // Valencia.
        deviceAt(39.50, -0.40);
        TiempoActivity main = launch();
        // Keeps the controller of the screen just launched so it can be paused and resumed later.
        ActivityController<? extends android.app.Activity> screen = last;
        LocationManager locations = LocationManager.getInstance(main);

        liveSwitch(main).performClick();
        await("a live location", () -> locations.getPrimary() != null);
        SavedLocation live = locations.getPrimary();
        assertEquals("Valencia", live.getName());
        assertEquals("Valencia", ((TextView) main.findViewById(R.id.localidad_favorito)).getText().toString());
        // Madrid plus the new live place.
        assertEquals(2, locations.size());

        // the user moved: back on the main screen the live place follows without a prompt, and the
        // old one, never searched for, goes
        deviceAt(41.60, -0.90);
        screen.pause().resume();
        await("the live location to follow the user", () -> "Zaragoza".equals(locations.getPrimary().getName()));
        assertNull(locations.findLocation(new MeteoID(1004, 0)));
        // The count stays at two: the saved place plus the live one now on Zaragoza.
        assertEquals(2, locations.size());
    }
}
