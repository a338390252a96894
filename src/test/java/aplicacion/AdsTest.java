/*
 * Robolectric tests that drive the forecast screen and AdManager under different consent statuses
 * and check the AdMob network extras on each ad request. The first test walks the banner, the ad
 * row inside the forecast list and a drawer interstitial. The second loops consent statuses 0 to 2
 * on a bare Activity. startWithSavedLocation, idle, openFromDrawer and interstitialRequest are
 * inherited from StandInAppTest.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.AdManager;
import aplicacion.tiempo.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import config.AppSettings;

/** The ad placements through AdManager, with the stand-in that fills no ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends StandInAppTest {

    /**
     * Depth-first search of the view tree for the first shown RecyclerView whose adapter is a
     * ForecastAdapter. Hidden lists and lists with other adapters are skipped, and null comes back
     * when none matches.
     */
    private static RecyclerView forecastList(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() instanceof ForecastAdapter) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = forecastList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void forecastAdRowAsksNonPersonalisedAndTheScreenStaysUsableWithoutFill() throws Exception {
        // The consent status is set before the screen starts, so the banner's first request
        // already carries it.
        AppSettings.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setConsentStatus(1);
        TiempoActivity forecast = startWithSavedLocation();
        PublisherAdView banner = forecast.findViewById(R.id.frame_publicidad);
        assertEquals("1", banner.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        RecyclerView list = forecastList(forecast.getWindow().getDecorView());
        int rows = list.getAdapter().getItemCount();
        // Scrolling and idling lays out the rows up to position 7, so a holder exists for position
        // 6, which the test expects to be the ad row.
        list.scrollToPosition(7);
        idle();
        View adRow = list.findViewHolderForAdapterPosition(6).itemView;
        PublisherAdView ad = adRow.findViewById(R.id.fluid_ad);
        assertEquals("1", ad.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // no fill: the ad's container goes, the days after it stay
        assertEquals(View.GONE, adRow.findViewById(R.id.ad_container).getVisibility());
        // The item count is unchanged and position 7 still binds, so an unfilled ad hides its row
        // instead of removing it from the adapter.
        assertEquals(rows, list.getAdapter().getItemCount());
        assertNotNull(list.findViewHolderForAdapterPosition(7));

        // a section opened from the drawer asks for an interstitial; none comes back on return
        OpcionesActivity settings = openFromDrawer(forecast, -6, OpcionesActivity.class);
        PublisherAdRequest interstitial = interstitialRequest(forecast);
        assertEquals("1", interstitial.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // The settings screen's result comes back cancelled. The forecast activity must not finish
        // and must keep all its rows.
        shadowOf(forecast).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(forecast.isFinishing());
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void onlyTheNonPersonalisedConsentAddsNpa() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppSettings settings = AppSettings.getInstance(screen);
        // Each pass loads a new interstitial before reading the request, so every status is
        // checked on its own request.
        for (int status = 0; status <= 2; status++) {
            settings.setConsentStatus(status);
            AdManager.getInstance(screen).loadInterstitial(screen);
            android.os.Bundle extras = interstitialRequest(screen).getNetworkExtrasBundle(AdMobAdapter.class);
            if (status == 1) {
                assertEquals("1", extras.getString("npa"));
            } else {
                // For statuses 0 and 2 the AdMob extras bundle is absent altogether, not just
                // missing the npa key.
                assertNull("status " + status, extras);
            }
        }
    }
}
