/*
 * Drives the main forecast screen end to end: locations are saved the way the search screen saves
 * them, then the screen is launched and its pager, drawer, cards and the screens they open are
 * checked. The static helpers find views by the location name they show rather than by child
 * index, because pager and drawer children need not follow page order. Tests that must simulate a
 * new start call FreshProcess.reset before launching again, so state stored on disk is read back
 * instead of kept singletons. The class-level qualifiers make a portrait phone; some tests
 * override them with landscape or tablet qualifiers.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;

import java.util.ArrayList;

import aplicacion.tiempo.R;
import config.AppSettings;
import forecast.Forecast;
import forecast.ForecastManager;
import localidad.LocationManager;
import localidad.SavedLocation;
import searchEngine.LocationSearch;
import searchEngine.SearchResult;
import utiles.AppUtils;
import widgets.WidgetData;
import widgets.WidgetRepository;
import widgets.WidgetTipo;

/** The main forecast screen and what it opens, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class ForecastScreenTest extends StandInAppTest {


    @Before
    public void setUp() throws Exception {
        // Clears the cached tablet check before each test, otherwise a phone test run after a
        // tablet test (or the reverse) would reuse the other screen size's answer.
        ReflectionHelpers.setStaticField(AppUtils.class, "tabletChecked", false);
    }

    /** Saves a location as the search screen does: search by name, fetch its forecast, then add it. */
    static SavedLocation save(String name) throws InterruptedException {
        android.content.Context app = RuntimeEnvironment.getApplication();
        ArrayList<ArrayList<SearchResult>> found = new ArrayList<>();
        // The callback appends each delivered result list, so found stays empty until the first
        // answer arrives; await below polls for it.
        new LocationSearch((type, results, query, error) -> found.add(results), app).searchByText(name, null);
        await("search results", () -> !found.isEmpty());
        LocationManager locations = LocationManager.getInstance(app);
        // Takes the first result of the first answer. The third argument is true only when nothing
        // is stored yet, which is why the first location saved comes out pinned in the pin test.
        SavedLocation location = new SavedLocation(found.get(0).get(0), true, locations.isEmpty(), false, true);
        Forecast[] ready = new Forecast[1];
        // The forecast is fetched and awaited before the location is added, so the screen later
        // finds its data ready and does not need to fetch it.
        ForecastManager.getInstance(app).fetchForecast(app, location, (f, fresh) -> ready[0] = f);
        await("the forecast", () -> ready[0] != null);
        locations.addLocation(location, app);
        return location;
    }

    /** The child of a pager or list whose label (of the given id) names a location. */
    static View childNamed(ViewGroup parent, int label, String name) {
        // Checks only direct children, each searched for a label with the given id. contentEquals
        // compares the text even when it is a styled CharSequence rather than a String.
        for (int c = 0; c < parent.getChildCount(); c++) {
            TextView text = parent.getChildAt(c).findViewById(label);
            if (text != null && name.contentEquals(text.getText())) {
                return parent.getChildAt(c);
            }
        }
        // Fails the test with the missing name when no child shows it.
        throw new AssertionError("nothing shows " + name);
    }

    /** The page of the pager at position i. */
    static View pageView(TiempoActivity main, int i) {
        // Maps pager position i to its meteo id, then to the saved location's name, and finds the
        // pager child whose frame label shows that name.
        String name = LocationManager.getInstance(main).getLocation(main.adaptadorPaginas.getMeteoIdAt(i)).getName();
        return childNamed(main.findViewById(R.id.carrusel), R.id.localidad_marco, name);
    }

    static RecyclerView page(TiempoActivity main, int i) {
        return pageView(main, i).findViewById(R.id.lista_dias);
    }

    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // Collects every text in the view tree into one string, so asserts can search it with
        // contains.
        AppLauncher.printTexts(v, out);
        return out.toString();
    }

    /** The drawer row of a saved location. */
    static View drawerRow(TiempoActivity main, String name) {
        // Drawer rows are matched by their favourite label, which shows the location name.
        return childNamed(main.findViewById(R.id.lista), R.id.localidad_favorito, name);
    }

    /** One page per saved location with its cards; the page switched to is the one shown at the next start. */
    @Test
    public void mainScreenShowsAPagePerLocationAndRemembersTheLastOne() throws Exception {
        save("Madrid");
        SavedLocation sevilla = save("Sevilla");
        TiempoActivity main = launch();

        ViewPager pager = main.findViewById(R.id.carrusel);
        // Two saved locations give two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("the first location added is the one shown", 0, pager.getCurrentItem());
        RecyclerView cards = page(main, 0);
        // current hour, 10 days, ad row, promotions, news, sun and moon, footer
        assertEquals(16, cards.getAdapter().getItemCount());
        // Text of the whole first page, checked for the place name and the localised word for
        // today.
        String shown = texts(pageView(main, 0));
        assertTrue(shown, shown.contains("Madrid") && shown.contains(main.getString(R.string.hoy)));

        // Switching pages alone has to store the newly shown location as the last one seen.
        pager.setCurrentItem(1);
        assertEquals(sevilla.getId(), AppSettings.getInstance(main).getUltimoIdVisto());
        // Drops the app's singletons so the second launch reads the last seen id back from
        // storage, as a real new start would.
        FreshProcess.reset();
        TiempoActivity again = launch();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.carrusel)).getCurrentItem());
    }

    /** Pull to refresh stops the spinner, the heart pins the location, the drawer's bin deletes it. */
    @Test
    public void refreshPinAndDeleteFromTheMainScreen() throws Exception {
        SavedLocation madrid = save("Madrid");
        SavedLocation sevilla = save("Sevilla");
        TiempoActivity main = launch();
        // Page 1 is Sevilla here, the second location saved.
        View page = pageView(main, 1);

        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh);
        // setRefreshing does not call the refresh listener, so the listener is taken from the
        // layout's private field and called by hand, as a pull gesture would.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("spinner stopped", refresh.isRefreshing());

        // the first location is saved pinned: pin Sevilla, unpin Madrid
        assertTrue(madrid.isFixed() && !sevilla.isFixed());
        RecyclerView cards = page.findViewById(R.id.lista_dias);
        // Card 0 of each page holds the heart: first Sevilla is pinned, then Madrid's page is
        // reached through position 0 and unpinned.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_favorito).performClick();
        page(main, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_favorito).performClick();
        // Advances the main looper two seconds so delayed work started by the clicks runs before
        // the flags are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sevilla.isFixed() && !madrid.isFixed());
        FreshProcess.reset();
        // After the reset the location is loaded afresh, so this checks the stored pin and not the
        // object in memory.
        assertTrue("stored", LocationManager.getInstance(main).getLocation(sevilla.getId()).isFixed());

        TiempoActivity again = launch();
        // On the next start the pinned Sevilla sorts ahead of Madrid even though Madrid was saved
        // first.
        assertEquals("pinned pages come first", sevilla.getId(), again.adaptadorPaginas.getMeteoIdAt(0));
        assertTrue("heart shown", page(again, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_favorito).isSelected());
        // The bin in Madrid's drawer row opens a confirmation dialog; the positive button below
        // confirms the deletion.
        drawerRow(again, "Madrid").findViewById(R.id.borrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, again.adaptadorPaginas.getCount());
        assertEquals(null, LocationManager.getInstance(again).getLocation(madrid.getId()));
    }

    /** Deleting is refused for a location a widget shows and for the last location left. */
    @Test
    public void deleteIsRefusedForAWidgetsLocationAndTheLastOne() throws Exception {
        // Madrid is saved first and is the location the widget below points at.
        SavedLocation madrid = save("Madrid");
        save("Sevilla");
        TiempoActivity main = launch();
        // a widget placed on Madrid
        WidgetRepository.getInstance(main).addWidget(main, new WidgetData(7, madrid.getId(), WidgetTipo.PEQUENO.getId(), 0, 0, 0, false));

        drawerRow(main, "Madrid").findViewById(R.id.borrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal is shown as text in the window, and both locations are still stored.
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.localidad_con_widget)));
        assertEquals(2, LocationManager.getInstance(main).size());

        drawerRow(main, "Sevilla").findViewById(R.id.borrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The widget is removed, so the next refusal can only come from Madrid being the last
        // location left.
        WidgetRepository.getInstance(main).removeWidget(main, 7);
        drawerRow(main, "Madrid").findViewById(R.id.borrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the only location left is refused with its own message, and the count stays at
        // one.
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.ultima_localidad)));
        assertEquals(1, LocationManager.getInstance(main).size());
    }

    /** A phone turned landscape shows the day chart of the last location seen. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void landscapePhoneShowsTheDayChart() throws Exception {
        save("Madrid");
        TiempoActivity main = launch();
        RecyclerView chart = main.findViewById(R.id.recycler_grafica);
        assertNotNull(chart.getAdapter());
        // One chart row per forecast day; the cards test counts ten days as well.
        assertEquals(10, chart.getAdapter().getItemCount());
        assertTrue(texts(chart).contains(main.getString(R.string.hoy)));
        // The chart's toolbar names the last location seen.
        assertEquals("Madrid", ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.cabecera_grafica)).getTitle());
        // the location picked again from the menu: the chart is rebuilt with its one separator
        main.mostrarLocalidad(LocationManager.getInstance(main).getLocations().get(0).getId());
        shadowOf(Looper.getMainLooper()).idle();
        // One decoration after the rebuild means the separator was not added a second time.
        assertEquals(1, chart.getItemDecorationCount());
    }

    /** A day row opens the hourly screen on that day, a tab per day with its hours. */
    @Test
    public void dayRowOpensTheHourlyDetail() throws Exception {
        save("Madrid");
        TiempoActivity main = launch();
        RecyclerView cards = page(main, 0);
        // Position 0 is the current-hour card, so position 1 is the first day row.
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HorasActivity.class.getName(), open.intent.getComponent().getClassName());
        // The hourly screen is started for a result with request code 24.
        assertEquals(24, open.requestCode);

        // Builds the hourly screen from the exact intent the main screen sent, so its extras are
        // the ones the app passes.
        HorasActivity hours = Robolectric.buildActivity(HorasActivity.class, open.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager days = hours.findViewById(R.id.viewpager);
        assertEquals("a tab per day", 10, ((TabLayout) hours.findViewById(R.id.tabs)).getTabCount());
        assertEquals(0, days.getCurrentItem());
        RecyclerView today = (RecyclerView) days.getChildAt(0);
        // More than 24 items, since today's list holds more rows than its hours alone.
        assertTrue("today's 24 hours listed", today.getAdapter().getItemCount() > 24);
    }

    /** On a tablet: the current card's chart button shows the day chart; the hourly screen lists each day's header and hours in one row. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletShowsTheDayChartAndAllHoursInOneList() throws Exception {
        save("Madrid");
        TiempoActivity main = launch();
        // The chart button sits on card 0, the current-hour card.
        page(main, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_grafica).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.grafica).getVisibility());
        assertEquals(10, ((RecyclerView) main.findViewById(R.id.recycler_grafica)).getAdapter().getItemCount());

        page(main, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        HorasActivity hours = Robolectric.buildActivity(HorasActivity.class, open.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // On a tablet the hours are a single list instead of a pager of days.
        RecyclerView list = hours.findViewById(R.id.lista_horas_tablet);
        Forecast forecast = LocationManager.getInstance(hours).getLocationAt(0).getForecastData();
        int hourCount = 0;
        for (forecast.DayForecast day : forecast.getDays()) {
            hourCount += day.getHours().size();
        }
        // Expected size is one header per day plus every hour of every day in the stored forecast.
        assertEquals(forecast.getDayCount() + hourCount, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains(hours.getString(R.string.hoy)));
        hours.findViewById(R.id.linear_grafica).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hours.findViewById(R.id.grafica).getVisibility());
        assertNotNull(((RecyclerView) hours.findViewById(R.id.recycler_grafica)).getAdapter());
    }

    /** The share button lists the apps that take a text, and the one picked gets the forecast picture. */
    @Test
    public void shareSendsTheForecastPictureThroughTheFileProvider() throws Exception {
        SavedLocation madrid = save("Madrid");
        // Registers one fake app that accepts ACTION_SEND with text/plain, so the share picker has
        // exactly one target.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.whatsapp";
        app.activityInfo.name = "com.whatsapp.Share";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        TiempoActivity main = launch();

        page(main, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_compartir).performClick();
        // Advances one second so the picker built after the click is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView targets = main.findViewById(R.id.recycler);
        assertEquals(1, targets.getAdapter().getItemCount());
        targets.getChildAt(0).performClick();
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        // the main screen's own start comes first, with no request code
        await("the share sent", () -> (sent[0] = shadowOf(main).getNextStartedActivityForResult()) != null && sent[0].requestCode == 11);
        assertEquals(11, sent[0].requestCode);
        // The intent is aimed at the picked app's package rather than going through the system
        // chooser.
        assertEquals("com.whatsapp", sent[0].intent.getPackage());
        // The text sent is the location's URL; the picture travels separately as a stream.
        assertEquals(madrid.getUrl(), sent[0].intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = sent[0].intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(main.getPackageName() + ".fileprovider", picture.getAuthority());
        // read returns -1 only at the end of the stream, so this proves the shared file has at
        // least one byte.
        assertTrue(main.getContentResolver().openInputStream(picture).read() >= 0);
    }

    /** Each drawer entry starts its screen with its request code once the drawer has closed. */
    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        save("Madrid");
        TiempoActivity main = launch();
        // Each entry is the row's view id in the drawer list, the screen class it should start and
        // the request code that start must use.
        Object[][] entries = {{-700, BuscadorActivity.class, 12}, {-2, MapaImagenActivity.class, 13}, {-3, RadarActivity.class, 14},
                {-4, SateliteImagenActivity.class, 15}, {-5, AlertasActivity.class, 16}, {-6, OpcionesActivity.class, 17},
                {-8, TemasActivity.class, 18}};
        for (Object[] entry : entries) {
            main.cajon.openDrawer(GravityCompat.START);
            // slide waits for the drawer animation, since the click only takes effect once the
            // drawer is fully open and the start only after it has closed.
            slide(main.cajon, "drawer open", () -> main.cajon.isDrawerOpen(GravityCompat.START));
            main.findViewById(R.id.lista).findViewById((Integer) entry[0]).performClick();
            slide(main.cajon, "drawer closed", () -> !main.cajon.isDrawerVisible(GravityCompat.START));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each loop takes the next started intent, so the entries are checked in the order
            // clicked.
            ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(((Class<?>) entry[1]).getName(), open.intent.getComponent().getClassName());
            assertEquals(entry[2], open.requestCode);
        }
    }

    /** A forecast not yet expired is handed back from the cache with no request; an expired one is fetched again. */
    @Test
    public void forecastIsReusedUntilItExpires() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        SavedLocation madrid = save("Madrid");
        // The forecast that save cached on the location, compared below by reference.
        Forecast cached = madrid.getForecastData();
        Object[] got = new Object[2];
        ForecastManager.getInstance(app).fetchForecast(app, madrid, (f, fresh) -> { got[0] = f; got[1] = fresh; });
        // The callback ran before fetchForecast returned, since no await comes between, and it
        // handed back the same object marked not fresh.
        assertSame(cached, got[0]);
        assertEquals(false, got[1]);

        // Reads the forecast as stored on disk, so a valid JSON body can be rebuilt with only its
        // expiry changed.
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(new File(app.getFilesDir(), "forecast/1001.json").toPath()), "UTF-8"));
        // Expiry set one millisecond in the past makes the cached forecast out of date.
        madrid.setForecastData(new Forecast(stored.put("expiracion", System.currentTimeMillis() - 1)));
        got[0] = null;
        ForecastManager.getInstance(app).fetchForecast(app, madrid, (f, fresh) -> { got[0] = f; got[1] = fresh; });
        // The expired case is answered asynchronously, so the test polls for it.
        await("the answer", () -> got[0] != null);
        assertEquals(true, got[1]);
        assertTrue(((Forecast) got[0]).getExpiration() > System.currentTimeMillis());
        // The fresh forecast replaces the old one on the location itself.
        assertSame(got[0], madrid.getForecastData());
    }

    /** The hourly screen of a location with no forecast closes instead of failing. */
    @Test
    public void hourlyScreenClosesForALocationWithoutForecast() throws Exception {
        SavedLocation madrid = save("Madrid");
        madrid.setForecastData(null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HorasActivity.class).putExtra("meteo_id", madrid.getId());
        // isFinishing is true right after setup when the screen gave up on the missing forecast.
        assertTrue(Robolectric.buildActivity(HorasActivity.class, open).setup().get().isFinishing());
    }
}
