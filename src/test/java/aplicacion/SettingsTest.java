/*
 * Robolectric tests of OpcionesActivity and the screens reached from it. Units, refresh interval,
 * notified places, country and language are picked through dialogs, then read back from
 * AppSettings, UnitFormatter and PaisesControlador. The about, legal, privacy and FAQ pages must
 * load server URLs, and a consent change must show in the next interstitial request.
 * UnitFormatter's conversions are checked on their own, and a blocked notification channel must
 * keep its switch off. text, pick and row read views and answer the latest list dialog.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import aplicacion.tiempo.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import config.AppSettings;
import config.UnitFormatter;
import notificaciones.NotificationChannels;

/** Settings and about, privacy, FAQ and web pages, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StandInAppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pick(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Plain AlertDialog lists come from getListView, while the app's custom list dialogs hold
        // theirs under R.id.elements. Either way the row at index is clicked.
        ListView list = dialog.getListView() != null ? dialog.getListView() : dialog.findViewById(R.id.elements);
        shadowOf(list).performItemClick(index);
        // Idling runs the click's handler before the caller reads what it stored.
        idle();
    }

    private static String row(Activity a, int id) {
        // Reads the row group's second child, where the value sits, for example "Spain" for the
        // country row.
        return ((TextView) ((android.view.ViewGroup) a.findViewById(id)).getChildAt(1)).getText().toString();
    }

    @Test
    public void settingsFromDrawerStoreUnitsRefreshAndLanguageWhereTheAppReadsThem() throws Exception {
        // -6 is the settings entry's negative id in the drawer menu.
        OpcionesActivity settings = openFromDrawer(startWithSavedLocation(), -6, OpcionesActivity.class);
        AppSettings stored = AppSettings.getInstance(settings);
        assertEquals("Spain", row(settings, R.id.pais));

        settings.findViewById(R.id.temperatura).performClick();
        // Index 1 of the temperature list is Fahrenheit, stored as 1.
        pick(1);
        assertEquals("Fahrenheit (°F)", text(settings, R.id.text_temp));
        assertEquals(1, stored.getUnidadTemperatura());
        // Worked conversion: 20 °C × 9/5 + 32 = 68 °F.
        assertEquals("68°F", UnitFormatter.getInstance(settings).formatTemperature(20));

        settings.findViewById(R.id.actualizar).performClick();
        // Index 3 of the refresh list is two hours, stored in milliseconds: 2 × 60 × 60 × 1000 =
        // 7,200,000.
        pick(3);
        assertEquals("2 horas", text(settings, R.id.text_act));
        assertEquals(2 * 60 * 60 * 1000L, stored.getTiempoActualizacion());

        // the FAQ page is asked from the server with the units just chosen
        settings.findViewById(R.id.faq).performClick();
        // next() waits until settings has started the FAQ screen, then builds it from that intent.
        FAQActivity faq = next(settings, FAQActivity.class);
        String page = shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl();
        // temp=f carries the Fahrenheit choice; the URL is matched only up to the parameters that
        // follow it.
        assertTrue(page, page.startsWith(server.baseUrl() + "/peticiones/faq_app.php?lang=en&plat=and&temp=f&"));
        // The page's path is fetched again from the server to check that its content uses °F.
        assertTrue(read(page.substring(server.baseUrl().length())).contains("°F"));

        // locations to notify: unticking the only one leaves none for the notifications
        settings.findViewById(R.id.layout_localnotif).performClick();
        idle();
        // Row 0 is the only saved place, ticked beforehand, so this click unticks it.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertTrue(localidad.LocationManager.getInstance(settings).getNotified().isEmpty());
        assertEquals("Seleccionar", text(settings, R.id.text_localnotif));

        // the pro version is a separate app on the store
        settings.findViewById(R.id.aplicacion_pago).performClick();
        next(settings, VersionProActivity.class).findViewById(R.id.enlace_gplay).performClick();
        // The store intent is read from the application's shadow, not from the pro screen's.
        assertEquals("market://details?id=aplicacionpago.tiempo",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // country picker, then language: the new screen names the country in the language chosen
        settings.findViewById(R.id.pais).performClick();
        idle();
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.lista_paises);
        // Scans every row and clicks the one whose region is fr; the loop keeps going after the
        // match.
        for (int i = 0; i < countries.getCount(); i++) {
            if (((config.Locality) countries.getItemAtPosition(i)).getRegion().equals("fr")) {
                shadowOf(countries).performItemClick(i);
            }
        }
        // The country is already stored before any language change.
        assertEquals("fr", config.PaisesControlador.getInstance(settings).getSelectedCountry().getRegion());
        settings.findViewById(R.id.idioma).performClick();
        // Index 0 of the language list stores the id "es".
        pick(0);
        assertEquals("es", stored.getIdiomaId());
        // A settings screen built after the language change shows its rows in Spanish, naming
        // France "Francia".
        OpcionesActivity again = Robolectric.buildActivity(OpcionesActivity.class).setup().get();
        assertEquals("Francia", row(again, R.id.pais));
        assertEquals("Español", row(again, R.id.idioma));
    }

    @Test
    public void aboutLegalPrivacyAndAConsentChangeUsedOnTheNextAdRequest() throws Exception {
        TiempoActivity forecast = startWithSavedLocation();
        OpcionesActivity settings = openFromDrawer(forecast, -6, OpcionesActivity.class);
        // Before any consent change the interstitial request carries no AdMob extras.
        assertEquals(null, interstitialRequest(forecast).getNetworkExtrasBundle(AdMobAdapter.class));
        settings.findViewById(R.id.about_us).performClick();
        AboutUsActivity about = next(settings, AboutUsActivity.class);

        about.findViewById(R.id.enlace_nota_legal).performClick();
        LegalActivity legal = next(about, LegalActivity.class);
        assertEquals(server.baseUrl() + "/peticiones/legal_app.php?lang=en&plat=and",
                shadowOf((WebView) legal.findViewById(R.id.webview)).getLastLoadedUrl());
        about.findViewById(R.id.enlace_privacidad).performClick();
        PrivacyActivity privacy = next(about, PrivacyActivity.class);
        assertEquals(server.baseUrl() + "/peticiones/privacy_app.php?lang=en&plat=and",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());

        about.findViewById(R.id.configurar).performClick();
        ConfiguracionPrivacidadActivity choices = next(about, ConfiguracionPrivacidadActivity.class);
        SwitchCompat ads = choices.findViewById(R.id.anuncios_check);
        assertTrue(ads.isChecked());
        ads.setChecked(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unticking opens a dialog. Its positive button accepts the change, and idling then runs
        // the handler.
        idle();
        choices.findViewById(R.id.guardar_configuracion).performClick();
        assertTrue(choices.isFinishing());
        // Consent status 1 is what saving the non-personalised choice stores.
        assertEquals(1, AppSettings.getInstance(choices).getConsentStatus());

        // back on the forecast, the next section opened asks for a non-personalised interstitial
        openFromDrawer(forecast, -8, TemasActivity.class);
        // "npa" set to "1" in the AdMob extras asks for non-personalised ads. Opening entry -8
        // makes the app build a new request that carries the new consent.
        assertEquals("1", interstitialRequest(forecast).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    /** The formatter after the settings screen stored these unit indexes. */
    private static UnitFormatter units(int temperature, int wind, int rain, int pressure, int length) {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings stored = AppSettings.getInstance(app);
        stored.setUnidadTemperatura(temperature);
        stored.setUnidadVelocidad(wind);
        stored.setUnidadPrecipitacion(rain);
        stored.setUnidadPresion(pressure);
        stored.setUnidadLongitud(length);
        // Called after the setters, so the shared formatter picks up the new unit indexes.
        UnitFormatter.getInstance(app).reload(app);
        return UnitFormatter.getInstance(app);
    }

    @Test
    public void unitsAreConvertedAndLabelledAsTheStoredSettingSays() {
        UnitFormatter metric = units(0, 0, 0, 0, 0);
        // Rounded to whole degrees: 20.4 shows as 20.
        assertEquals("20°C", metric.formatTemperature(20.4));
        assertEquals("36 km/h", metric.formatWindSpeed(36));
        // Rain keeps one decimal for small amounts: 3.46 becomes 3.5, while 12.34 shows as 12.
        assertEquals("3.5 mm", metric.formatRain(3.46));
        assertEquals("12 mm", metric.formatRain(12.34));

        // Indexes 1, 4, 0, 3, 0 select Fahrenheit, Beaufort wind, the metric rain unit,
        // kilopascals and the metric length unit, as the assertions show.
        UnitFormatter imperial = units(1, 4, 0, 3, 0);
        assertEquals("68°F", imperial.formatTemperature(20));
        // -20 °C × 9/5 + 32 = -4 °F.
        assertEquals("-4°F", imperial.formatTemperature(-20));
        // On the Beaufort scale, 12 km/h is force 3 and 118 km/h reaches force 12.
        assertEquals("3 Bft", imperial.formatWindSpeed(12));
        assertEquals("12 Bft", imperial.formatWindSpeed(118));
        // 1013 hPa is 101.3 kPa, shown as 101.
        assertEquals("101 kPa", imperial.formatPressure(1013));
    }

    @Test
    public void aBlockedChannelKeepsItsSwitchOffAndTheSettingUnchanged() {
        Context app = RuntimeEnvironment.getApplication();
        // The channels must exist before one can be read back and changed.
        NotificationChannels.createChannels(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppSettings stored = AppSettings.getInstance(app);
        stored.setAvisoProximasHoras(true);
        // PROX_HORAS is the channel behind the next-hours switch, as the assertions below show.
        NotificationChannel blocked = manager.getNotificationChannel("PROX_HORAS");
        blocked.setImportance(NotificationManager.IMPORTANCE_NONE);
        // Registering the channel again stores the lowered importance in the shadow manager, as if
        // the user had blocked it.
        manager.createNotificationChannel(blocked);

        OpcionesActivity settings = Robolectric.buildActivity(OpcionesActivity.class).setup().get();
        SwitchCompat nextHours = settings.findViewById(R.id.wconditions_notif);
        SwitchCompat alerts = settings.findViewById(R.id.alertas);
        // The stored setting is true, yet the switch shows off because its channel is blocked.
        assertFalse("blocked channel shows off on resume", nextHours.isChecked());
        assertTrue("stored choice kept", stored.isAvisoProximasHoras());

        // Turning the switch on opens a dialog and flips the switch back, while the stored value
        // stays true.
        nextHours.setChecked(true);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(nextHours.isChecked());
        assertTrue(stored.isAvisoProximasHoras());

        // a channel that is not blocked takes the change
        boolean before = stored.isNotificacionAlertas();
        alerts.setChecked(!before);
        assertEquals(!before, stored.isNotificacionAlertas());
    }
}
