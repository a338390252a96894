/*
 * Places app widgets the way a launcher would, then checks what each widget's configure screen
 * saves and draws. In setUp, WorkManager is switched to its synchronous test version and the
 * widget host is obtained once for the tests. placeAndConfigure creates the widget in
 * Robolectric's AppWidgetManager shadow and finds the configure activity named in the provider's
 * metadata XML. It registers that provider info for the widget id and builds the activity with the
 * configure intent. The id travels in that intent's extras, so widgetId reads it back. Views the
 * host drew are taken from the shadow and clicked, and the intents they start are replayed into
 * InicialActivity to check where the app opens.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import aplicacion.tiempo.R;
import config.AppSettings;
import localidad.SavedLocation;
import widgets.WidgetData;
import widgets.WidgetDigital;
import widgets.WidgetGrande;
import widgets.WidgetLuna;
import widgets.WidgetMediano;
import widgets.WidgetMicro;
import widgets.WidgetNoticias;
import widgets.WidgetNano;
import widgets.WidgetPequeno;
import widgets.WidgetReloj;
import widgets.WidgetRepository;
import widgets.WidgetTipo;

/** Weather and news widgets placed by the host, configured, drawn, tapped and deleted. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends StandInAppTest {

    private Application app;
    /**
     * Shadowed by Robolectric, so it can both create widgets and return the views drawn into them.
     */
    private AppWidgetManager host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The test WorkManager runs enqueued work on a synchronous executor, so work the widgets
        // schedule runs inside the test.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        host = AppWidgetManager.getInstance(app);
    }

    /** The host places the widget and opens the configure activity its provider XML names. */
    private Activity placeAndConfigure(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        // The shadow inflates the layout and assigns an id, but it does not read the provider XML,
        // so the configure info is built by hand below.
        int id = shadowOf(host).createWidget(provider, layout);
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider), PackageManager.GET_META_DATA);
        // The provider's appwidget-provider XML resource is found through the receiver's
        // meta-data, which is why GET_META_DATA is requested.
        XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // The parser starts before the first tag, where getName() is null, so it advances until it
        // reaches the appwidget-provider element.
        while (xml.getName() == null || !xml.getName().equals("appwidget-provider")) {
            xml.next();
        }
        // The configure value must be a full class name, because it is used as is both for the
        // component and for Class.forName.
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        info.configure = new ComponentName(app, configure);
        // Registering the info lets host.getAppWidgetInfo(id) find the provider later, during the
        // delete step.
        shadowOf(host).putWidgetInfo(id, info);
        // This is the intent a host sends to a configure screen, with the widget id that the
        // screen and widgetId read.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(configure);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int widgetId(Activity config) {
        // Returns 0 if the extra is missing.
        return config.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    @Test
    public void placedWidgetIsConfiguredDrawnOpensTheAppAndIsRemovedOnDelete() throws Exception {
        // With a saved location, the configure screen preselects it, as the check below shows.
        SavedLocation madrid = Places.save(app, 1001, "Madrid", 28, "Madrid");
        Activity config = placeAndConfigure(WidgetMediano.class, R.layout.widget_mediano);
        int id = widgetId(config);
        assertEquals("Madrid", ((TextView) config.findViewById(R.id.localidad_seleccionada)).getText().toString());

        config.findViewById(R.id.crear_widget_button).performClick();
        // RESULT_OK is what tells a host to keep the placed widget.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // Returns the view as last updated through the widget's RemoteViews.
        View drawn = shadowOf(host).getViewFor(id);
        assertEquals("Madrid", ((TextView) drawn.findViewById(R.id.wgt_localidad)).getText().toString());
        String temp = ((TextView) drawn.findViewById(R.id.wgt_temperatura)).getText().toString();
        // Only the shape of the temperature is checked: "-3" and "21" pass, and text with no
        // leading digits fails.
        assertTrue(temp, temp.matches("-?\\d+.*"));

        drawn.findViewById(R.id.widget_main).performClick();
        // Clicking widget_main fires the widget's click intent, which the shadow application
        // records instead of starting.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(InicialActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(InicialActivity.class, opened).setup();
        // Starting InicialActivity from that intent records the widget's location as the last one
        // viewed.
        assertEquals(madrid.getId(), AppSettings.getInstance(app).getUltimoIdVisto());

        // as the system delivers the host's deletion: a new instance of the widget's receiver
        Object receiver = Class.forName(host.getAppWidgetInfo(id).provider.getClassName()).getDeclaredConstructor().newInstance();
        ((AppWidgetProvider) receiver).onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertNull(WidgetRepository.getInstance(app).findById(id));
    }

    /** Each provider is saved as its own type with its own default opacity (0-255 alpha). */
    @Test
    public void eachProviderIsSavedAsItsTypeWithItsOpacity() throws Exception {
        Places.save(app, 1001, "Madrid", 28, "Madrid");
        // Each row gives the provider, its layout, the expected saved type, and the expected start
        // of the opacity label, or null to skip the label check.
        Object[][] cases = {
                {WidgetPequeno.class, R.layout.widget, WidgetTipo.PEQUENO, "100%"},
                {WidgetMediano.class, R.layout.widget_mediano, WidgetTipo.MEDIANO, "100%"},
                {WidgetReloj.class, R.layout.widget_reloj, WidgetTipo.RELOJ, null},
                {WidgetDigital.class, R.layout.widget_digital, WidgetTipo.DIGITAL, "100%"},
                {WidgetNano.class, R.layout.widget_nano, WidgetTipo.NANO, "40%"},
                {WidgetMicro.class, R.layout.widget_micro, WidgetTipo.MICRO, "100%"},
                {WidgetGrande.class, R.layout.widget_grande, WidgetTipo.GRANDE, "100%"},
                {WidgetLuna.class, R.layout.widget_luna, WidgetTipo.LUNA, "100%"},
        };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Activity config = placeAndConfigure((Class<? extends AppWidgetProvider>) c[0], (Integer) c[1]);
            String percent = ((TextView) config.findViewById(R.id.percent_indicator)).getText().toString();
            // RELOJ has null here, so its label is not checked.
            if (c[3] != null) {
                assertTrue(c[0] + ": " + percent, percent.startsWith((String) c[3]));
            }
            config.findViewById(R.id.crear_widget_button).performClick();
            WidgetData saved = WidgetRepository.getInstance(app).findById(widgetId(config));
            assertEquals(c[2], saved.getType());
            if (c[2] == WidgetTipo.NANO) {
                // Alpha 102 is 40% of 255, matching the "40%" label NANO shows.
                assertEquals(102, Color.alpha(saved.getBackgroundColor()));
            } else if (c[2] == WidgetTipo.RELOJ) {
                // For the clock, the whole stored value is compared with 250, not just its alpha
                // channel.
                assertEquals("clock keeps the theme background", 250, saved.getBackgroundColor());
            } else {
                assertEquals(250, Color.alpha(saved.getBackgroundColor()));
            }
        }
    }

    /** The news widget shows the chosen category's latest article and opens it when tapped. */
    @Test
    public void newsWidgetShowsTheChosenCategorysLatestArticle() throws Exception {
        Places.save(app, 1001, "Madrid", 28, "Madrid");
        // Cleared first, so the requests searched below are only this test's.
        standin.NewsStandIn.clearReceived();
        WidgetConfiguracionNoticiasActivity config = (WidgetConfiguracionNoticiasActivity) placeAndConfigure(WidgetNoticias.class, R.layout.widget_noticias);
        int id = widgetId(config);
        // the screen's first load, of the default category, has come back before another is picked
        android.widget.FrameLayout preview = config.findViewById(R.id.widget_preview_container);
        // The preview container gets a child only once a load has come back.
        await("the first category's preview", () -> preview.getChildCount() > 0);
        config.findViewById(R.id.categoria).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String ciencia = app.getString(R.string.categoria_ciencia);
        // The row is found by the label's place in the activity's own categories array, so the
        // test does not depend on the list's order.
        int row = java.util.Arrays.asList(config.categories).indexOf(ciencia);
        // Clicking the row in the dialog's list picks the category the way a user would.
        shadowOf(dialog.getListView()).performItemClick(row);
        assertEquals(ciencia, config.selectedCategoryView.getText().toString());

        config.findViewById(R.id.crear_widget_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // drawn once the article arrives: the first of the list the server computed for the category
        await("the category's list asked", () -> standin.NewsStandIn.newsAsked().stream().anyMatch(p -> p.contains("/c2/")));
        String list = standin.NewsStandIn.newsAsked().stream().filter(p -> p.contains("/c2/")).findFirst().get();
        // The test asks for the same path again to learn which article heads the list, and so
        // which title the widget should show.
        org.json.JSONObject first = ask(list).getJSONArray("hits").getJSONObject(0);
        String title = first.getJSONObject("articulo").getString("titulo");
        // getViewFor can return null before the first update, so it is checked before the title is
        // read.
        await("the widget drawn with the article", () -> shadowOf(host).getViewFor(id) != null
                && title.equals(((TextView) shadowOf(host).getViewFor(id).findViewById(R.id.titulo)).getText().toString()));
        View drawn = shadowOf(host).getViewFor(id);
        int article = first.getInt("id");
        // The info line starts with the chosen category's name.
        assertTrue(((TextView) drawn.findViewById(R.id.info)).getText().toString().startsWith(ciencia));

        drawn.findViewById(R.id.widget_main).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // With consent stored, InicialActivity passes the intent on instead of showing the consent
        // overlay.
        AppSettings.getInstance(app).setConsentStatus(0); // accepted on the first run
        Robolectric.buildActivity(InicialActivity.class, opened).setup();
        Intent news = shadowOf(app).getNextStartedActivity();
        assertEquals(TiempoActivity.class.getName(), news.getComponent().getClassName());
        // The tapped article's id reaches the forecast screen in the "shortcut_noticias" extra,
        // which falls back to 0 if missing.
        assertEquals(article, news.getIntExtra("shortcut_noticias", 0));
    }
}
