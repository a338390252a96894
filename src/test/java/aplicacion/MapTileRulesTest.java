package aplicacion;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mapas.MapTileProvider;

/** The weather map's tiles around the lists' native zoom: fetched, cropped from the parent, or built from four children. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MapTileRulesTest extends StandInAppTest {

    private static Bitmap bitmap(Tile tile) {
        return BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
    }

    @Test
    public void tilesAboveAndBelowTheNativeZoomComeFromTheNativeTiles() {
        Context context = RuntimeEnvironment.getApplication();
        MapTileProvider provider = new MapTileProvider(context, "2026121712", "precip", 6);
        Tile at6 = provider.getTile(31, 24, 6);
        assertEquals(256, at6.width);
        Bitmap parent = bitmap(at6);

        // zoom 7, tile (63, 48): the parent's right-hand, upper quarter, doubled
        Tile at7 = provider.getTile(63, 48, 7);
        assertEquals(256, at7.width);
        Bitmap child = bitmap(at7);
        for (int y = 0; y < 128; y += 7) {
            for (int x = 0; x < 128; x += 7) {
                assertEquals(x + "," + y, parent.getPixel(128 + x, y), child.getPixel(2 * x, 2 * y));
            }
        }

        // zoom 5, tile (15, 12): its four zoom-6 children side by side; (31, 24) is the upper right one
        Tile at5 = provider.getTile(15, 12, 5);
        assertEquals(512, at5.width);
        Bitmap four = bitmap(at5);
        for (int y = 0; y < 256; y += 9) {
            for (int x = 0; x < 256; x += 9) {
                assertEquals(x + "," + y, parent.getPixel(x, y), four.getPixel(256 + x, y));
            }
        }
    }
}
