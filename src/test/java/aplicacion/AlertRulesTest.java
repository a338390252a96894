package aplicacion;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import alertas.AlertCache;
import alertas.AlertTask;
import alertas.MaxRiskListener;
import config.AppSettings;

/** The drawer badge's maximum risk, and the zone cache that serves it. */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest extends StandInAppTest {

    @Test
    public void badgeIsTheHighestRiskAndTheZonesAreCached() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Integer> zones = new ArrayList<>(Arrays.asList(28, 8, 41, 46, 50, 33, 11, 29, 3, 39));
        int maxRisk = 0;
        for (int zone : zones) {
            // Each zone's risk is read from its first notice entry; since the maximum starts at 0,
            // a server reporting no risk above 0 makes the expected badge 0.
            maxRisk = Math.max(maxRisk, ask("/app/warnings/v1/zones/not/" + zone).getJSONArray("n").getJSONObject(0).getInt("riesgo"));
        }

        // -1 means "listener not called yet", because a delivered risk is at least 0; the
        // one-element array lets the lambda write the value.
        int[] badge = {-1};
        new AlertTask(context, zones, (MaxRiskListener) risk -> badge[0] = risk).execute();
        await("badge", () -> badge[0] >= 0);
        assertEquals(maxRisk, badge[0]);
        assertEquals(maxRisk, AppSettings.getInstance(context).getMenuAlertBadge());
        JSONObject madrid = ask("/app/warnings/v1/zones/not/28").getJSONArray("n").getJSONObject(0);
        // Zone 28's count read back from AlertCache shows the task stored the zones it fetched.
        assertEquals(madrid.getInt("cantidad"), AlertCache.getInstance(context).getAlert(28).getCount());
    }
}
