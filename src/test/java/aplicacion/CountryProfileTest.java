/*
 * Checks first-run country detection and the settings' country picker. A US SIM makes the launcher
 * choose profile 18 with Fahrenheit, mph and inches and a New York search example; typing "fran"
 * in the picker then switches the profile to France.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import aplicacion.tiempo.R;
import config.AppSettings;
import config.Locality;
import config.PaisesControlador;
import config.UnitFormatter;

/** The country profile detected on first run, its units, and the settings' country picker. */
@RunWith(RobolectricTestRunner.class)
public class CountryProfileTest extends StandInAppTest {

    @Test
    public void simCountryChoosesProfileAndUnitsAndThePickerChangesCountry() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance(app);
        settings.setConsentStatus(0);
        // The SIM country is set before the launcher starts, because the profile is chosen during
        // that start.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");

        InicialActivity start = (InicialActivity) AppLauncher.startLauncher();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, settings.getIdPaisPerfil());
        UnitFormatter units = UnitFormatter.getInstance(app);
        // 20 °C is 20 × 9/5 + 32 = 68 °F; 16.1 km/h divided by about 1.609 is 10 mph; 10 mm is 10
        // / 25.4 ≈ 0.394 inches.
        assertEquals("68°F", units.formatTemperature(20));
        assertEquals("10 mph", units.formatWindSpeed(16.1));
        assertEquals("0.394", String.valueOf(units.convertRain(10)));
        String tip = ((TextView) start.findViewById(R.id.exampleSearch)).getText().toString();
        assertTrue(tip, tip.contains("New York") && tip.contains("10001"));

        OpcionesActivity options = Robolectric.buildActivity(OpcionesActivity.class).setup().get();
        options.findViewById(R.id.pais).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView countries = picker.findViewById(R.id.lista_paises);
        // Unfiltered, the picker lists 8 countries; the filter applies after the text change,
        // hence the wait for a single row.
        assertEquals(8, countries.getCount());
        ((EditText) picker.findViewById(R.id.autocomplete)).setText("fran");
        await("one country", () -> countries.getCount() == 1);
        // The row view comes from the adapter itself, and clicking position 0 selects the only
        // country left.
        countries.performItemClick(countries.getAdapter().getView(0, null, countries), 0, 0);

        assertEquals(64, settings.getIdPaisPerfil());
        Locality france = PaisesControlador.getInstance(app).getSelectedCountry();
        assertEquals("fr", france.getRegion());
        assertEquals("🇫🇷", france.getFlag());
    }
}
