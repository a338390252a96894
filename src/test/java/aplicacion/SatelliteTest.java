/*
 * Robolectric tests of SateliteImagenActivity. They cover the satellite list loaded from the
 * server, the chosen entry shown as the toolbar title and stored in AppSettings, and double-tap
 * zoom on the picture. They also call parseSatelliteXml with malformed, empty and pretty-printed
 * answers. The helpers locate the SatelliteImageView among the frame's children, read the toolbar
 * title, and read the horizontal scale from the matrix the view draws with.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import aplicacion.tiempo.R;
import config.AppSettings;
import utiles.SatelliteImageView;

/** Satellite images listed by the server, the chosen one shown and remembered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w360dp-h640dp")
public class SatelliteTest extends StandInAppTest {

    /**
     * Finds the view by type among the frame's direct children. It returns null if none is a
     * SatelliteImageView, and callers dereference the result without a check.
     */
    private static ImageView picture(SateliteImagenActivity a) {
        FrameLayout frame = a.findViewById(R.id.main_imagen_satelite);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof SatelliteImageView) {
                return (ImageView) frame.getChildAt(i);
            }
        }
        return null;
    }

    private static String title(SateliteImagenActivity a) {
        // String.valueOf turns a null title into "null", so the equality checks simply fail and
        // the polling goes on.
        return String.valueOf(((Toolbar) a.findViewById(R.id.cabecera_satelite_imagen)).getTitle());
    }

    /** The picture's scale as drawn: the image matrix the view draws with. */
    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Only the x scale is read. With a fitted scale of, say, 0.5, the zoom test counts the
        // picture as zoomed once this passes 0.75.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void satelliteListShowsTheChosenImageAndRemembersIt() throws Exception {
        // -4 is the satellite entry's negative id in the drawer menu.
        SateliteImagenActivity sat = openFromDrawer(toForecast(), -4, SateliteImagenActivity.class);
        // All three must hold: the first entry's title, a drawable set, and the loading view gone.
        // Only then is the first image fully shown.
        await("first satellite shown", () -> "Europa".equals(title(sat)) && picture(sat).getDrawable() != null
                && sat.findViewById(R.id.loading_map).getVisibility() == View.GONE);

        sat.findViewById(R.id.despliega_capas).performClick();
        ListView list = sat.findViewById(R.id.lista_elementos);
        // The adapter may still be null right after the click, so it is checked before its count
        // of four entries.
        await("satellite list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Position 2 is the third row, and 2 is also passed as the row id; AppSettings then stores
        // that index.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        await("third satellite shown", () -> "Canarias".equals(title(sat)) && picture(sat).getDrawable() != null);
        assertEquals(2, AppSettings.getInstance(sat).getSatSel());

        // the next visit opens on the remembered choice
        SateliteImagenActivity again = Robolectric.buildActivity(SateliteImagenActivity.class).setup().get();
        await("remembered satellite", () -> "Canarias".equals(title(again)));
    }

    @Test
    public void doubleTapZoomsTheSatellitePicture() throws Exception {
        SateliteImagenActivity sat = Robolectric.buildActivity(SateliteImagenActivity.class).setup().get();
        // Width must be positive because the taps below are aimed at the view's centre.
        await("satellite shown", () -> picture(sat).getDrawable() != null && picture(sat).getWidth() > 0
                && sat.findViewById(R.id.loading_map).getVisibility() == View.GONE);
        ImageView image = picture(sat);
        // The scale of the fitted picture before any touch, used as the baseline.
        float fitted = scale(image);
        float x = image.getWidth() / 2f;
        float y = image.getHeight() / 2f;
        // two taps 100 ms apart: a double tap
        for (long t = 0; t <= 100; t += 100) {
            // Each tap is a DOWN at t and an UP 50 ms later at the centre. The downs fall at 0 and
            // 100 ms and the ups at 50 and 150 ms.
            image.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, x, y, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(0, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Polled because the zoom need not apply at once; 1.5 times the fitted scale is the
        // threshold taken as zoomed.
        await("picture zoomed", () -> scale(image) > fitted * 1.5f);
    }

    @Test
    public void satelliteParserClearsThePictureOnAnAnswerItCannotRead() throws Exception {
        // create() only: the activity is neither started nor resumed, and the test feeds the
        // parser itself.
        SateliteImagenActivity sat = Robolectric.buildActivity(SateliteImagenActivity.class).create().get();
        // A drawable is set first, so that null afterwards shows the parser cleared it.
        picture(sat).setImageResource(R.drawable.satelite);
        // Truncated XML whose elements are never closed.
        sat.parseSatelliteXml("<satelites><lista>");
        assertNull("broken XML", picture(sat).getDrawable());

        picture(sat).setImageResource(R.drawable.satelite);
        sat.parseSatelliteXml("<satelites><lista></lista></satelites>");
        assertNull("empty list", picture(sat).getDrawable());

        // whitespace between elements (pretty-printed) is read like the compact form
        sat.parseSatelliteXml("<satelites>\n <lista>\n  <sat zona=\"A\" imagen=\"http://h/a.png\" tipo=\"1\"/>\n"
                + "  <sat zona=\"B\" imagen=\"http://h/b.png\" tipo=\"2\"/>\n </lista>\n</satelites>\n");
        assertNotNull(picture(sat));
        // Entry 1 of HistoryCache holds the second sat's image URL. This proves both elements were
        // read despite the whitespace nodes between them.
        assertEquals("http://h/b.png", app.history.HistoryCache.getInstance(sat).getEntry(1).getKey());
    }
}
