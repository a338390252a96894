/*
 * Drives the weather-map, radar and forecast-card screens under Robolectric and checks them
 * against the JSON that ask returns for the same paths the screens load. Each map test waits until
 * the shared Timeline singleton holds the expected number of frames and the loading view is
 * hidden, then reads the activity's frame index, scroll position or AppSettings. Animations are
 * switched off before every test, so the arrows step through frames instead of playback running.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.IntSupplier;

import aplicacion.tiempo.R;
import config.AppSettings;
import mapas.Timeline;

/** Weather maps with timeline, radar, the forecast map card and its share button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w360dp-h4000dp")
public class MapsTest extends StandInAppTest {

    /**
     * Runs before each test, so every screen opened afterwards already reads a duration scale of
     * 0.
     */
    @Before
    public void animationsOff() {
        // Animations off (a user setting the screens read): the arrows replace the endless playback,
        // whose frames would keep Robolectric's looper busy for ever.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
    }

    @Test
    public void weatherMapShowsFramesFromNowWithArrowsLegendAndLayerSwitch() throws Exception {
        MapaImagenActivity maps = openFromDrawer(toForecast(), -2, MapaImagenActivity.class);
        // The expected frames come from the same list JSON the screen loads, so the count follows
        // whatever that endpoint returns.
        JSONArray frames = ask("/app/tiles/lista/v3/cep010.json").getJSONObject("tipos").getJSONObject("precip").getJSONArray("imagenes");
        // Both conditions are needed: the timeline can be full while tiles are still loading, and
        // the check below reads the frame shown after loading.
        await("frames and tiles", () -> Timeline.getInstance().size() == frames.length()
                && maps.findViewById(R.id.loading_map).getVisibility() != View.VISIBLE);
        // past counts the leading frames whose utime (milliseconds) is already behind; with utimes
        // 1000, 2000, 3000 and now 2500 it ends at 2, the first future frame. If every frame were
        // past, getJSONObject would throw JSONException once past reached the array's length.
        int past = 0;
        while (frames.getJSONObject(past).getLong("utime") < System.currentTimeMillis()) {
            past++;
        }
        assertEquals("starts at the first future frame", past, maps.progress);
        assertTrue(((TextView) maps.findViewById(R.id.hora_flotante)).getText().length() > 0);

        // legend: one colour bar per legend of the layer (precip: lluvia, nieve)
        maps.findViewById(R.id.despliega_leyendas).performClick();
        await("legends", () -> ((ViewGroup) maps.findViewById(R.id.leyendas_layout)).getChildCount() == 2);

        // layer switch: wind, remembered; base map switch: relief
        maps.findViewById(R.id.mapa_viento).performClick();
        // Checked with no await, so the layer choice must be stored while the click is handled.
        assertEquals(1, AppSettings.getInstance(maps).getTipoMapa());
        maps.findViewById(R.id.selector_relieve).performClick();
        assertTrue(AppSettings.getInstance(maps).isVistaSatelite());
    }

    @Test
    public void weatherMapArrowsReachTheLastFrameAndWrapRoundTheEnds() throws Exception {
        MapaImagenActivity maps = openFromDrawer(toForecast(), -2, MapaImagenActivity.class);
        await("frames and tiles", () -> Timeline.getInstance().size() > 0
                && maps.findViewById(R.id.loading_map).getVisibility() != View.VISIBLE);
        int last = Timeline.getInstance().size() - 1;
        // the frame shown is the one the timeline strip's scroll names, as MapScrollListener reads it
        IntSupplier shown = () -> Math.round(maps.progressScroll.getScrollX() / (float) maps.playbackController.cellWidth);
        // One tap per frame left after the starting one; idle after each lets the queued scroll
        // settle before the next tap.
        for (int taps = last - maps.progress; taps > 0; taps--) {
            maps.findViewById(R.id.boton_dcha).performClick();
            idle();
        }
        assertEquals("next reaches the last frame", last, shown.getAsInt());
        // One tap past the last frame wraps to 0, and the left arrow from 0 wraps back to the
        // last.
        maps.findViewById(R.id.boton_dcha).performClick();
        idle();
        assertEquals(0, shown.getAsInt());
        maps.findViewById(R.id.boton_izda).performClick();
        idle();
        assertEquals("previous wraps to the last frame", last, shown.getAsInt());
    }

    @Test
    public void radarShowsTheFramesOfTheChosenHours() throws Exception {
        RadarActivity radar = openFromDrawer(toForecast(), -3, RadarActivity.class);
        JSONArray data = ask("/app/radar/timestamp/list.json").getJSONArray("data");
        // Same double wait as the weather map, with the frame count taken as the stamps within 3
        // hours of now.
        await("radar frames and tiles", () -> Timeline.getInstance().size() == within(data, 3)
                && radar.findViewById(R.id.loading_map).getVisibility() != View.VISIBLE);
        // With 18 stamps in range the radar starts at index 11, leaving the last seven frames to
        // play.
        assertEquals("last seven frames shown first", within(data, 3) - 7, radar.currentFrame);
        assertTrue(((TextView) radar.findViewById(R.id.hora_flotante)).getText().length() > 0);

        // 24 hours picked in the layers panel: more frames, remembered
        RadioGroup hours = radar.findViewById(R.id.radiogroup);
        ((RadioButton) hours.getChildAt(4)).setChecked(true);
        await("24 h of frames", () -> Timeline.getInstance().size() == within(data, 24));
        // The setting holds the index of the radio button picked (4), not the number of hours.
        assertEquals(4, AppSettings.getInstance(radar).getRadarHoras());
    }

    /**
     * Counts stamps, in seconds, less than hours × 3600 away from now on either side; hours 3
     * gives a 10800 s window. optLong returns 0 for a missing or non-numeric entry, which falls
     * outside the window. The 3600L keeps the product in long arithmetic.
     */
    private static int within(JSONArray stamps, int hours) {
        int n = 0;
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < stamps.length(); i++) {
            n += Math.abs(now - stamps.optLong(i)) < hours * 3600L ? 1 : 0;
        }
        return n;
    }

    @Test
    public void forecastMapCardDrawsItsSnapshotAndSharesTheMapLink() throws Exception {
        TiempoActivity tiempo = toForecast();
        // The view may not exist yet, hence the null check; the card counts as drawn once its
        // drawable is a BitmapDrawable.
        await("map card snapshot", () -> {
            ImageView image = tiempo.findViewById(R.id.mapa_imagen);
            return image != null && image.getDrawable() instanceof BitmapDrawable;
        });
        tiempo.findViewById(R.id.share_mapa).performClick();
        await("share panel", () -> tiempo.findViewById(R.id.recycler) != null);
        // the panel names what is shared: the card's weather map or its radar
        String title = ((TextView) tiempo.findViewById(R.id.titulo)).getText().toString();
        // Either title passes, since the card can show the weather map or the radar.
        assertTrue(title, title.equals(tiempo.getString(R.string.compartir_mapa)) || title.equals(tiempo.getString(R.string.compartir_radar)));
    }

    @Test
    public void secondShareTapOpensNoSecondPanel() throws Exception {
        TiempoActivity tiempo = toForecast();
        await("map card", () -> tiempo.findViewById(R.id.share_mapa) != null);
        // Two clicks with no idle between them; the loop then counts the content view's children
        // with the panel's id and expects exactly one.
        tiempo.findViewById(R.id.share_mapa).performClick();
        tiempo.findViewById(R.id.share_mapa).performClick();
        ViewGroup content = tiempo.findViewById(android.R.id.content);
        int panels = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            panels += content.getChildAt(i).getId() == R.id.compartir_abajo ? 1 : 0;
        }
        assertEquals(1, panels);
    }
}
