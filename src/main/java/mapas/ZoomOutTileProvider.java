/*
 * Builds a 256-pixel tile by taking the matching quarter of the parent tile one zoom level up and
 * scaling it to full size, for zoom levels above the threshold. Composition, encoding and error
 * handling come from MapTileProvider.composeTile.
 */
package mapas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;

import java.net.URL;

public class ZoomOutTileProvider extends MapTileProvider {

	private final int tileSize = 256;
	private final int cropSize = 128;

	public ZoomOutTileProvider(Context context, String layer, String mapKey, int zoomThreshold) {
		super(context, layer, mapKey, zoomThreshold);
	}

	@Override
	public Tile getTile(int x, int y, int z) {
		return super.composeTile(this, tileSize, x, y, z);
	}

	@Override
	public URL buildUrl(int x, int y, int zoom) {
		return super.buildUrl(x, y, zoom);
	}

	public void drawCroppedParent(Canvas canvas, int x, int y, int zoom) {
		Paint paint = new Paint();
		// Even x picks the left half of the parent and even y the top half. Example: x 5, y 2,
		// zoom 7 uses parent 2, 1 at zoom 6 and crops at 128, 0.
		boolean isXEven = (x % 2 == 0);
		boolean isYEven = (y % 2 == 0);
		int dx = 0;
		int dy = 0;

		// The 128-pixel crops require the parent to be at least 256 pixels; a null parent makes
		// createBitmap throw, and composeTile then returns NO_TILE.
		Bitmap parent = super.fetchBitmap(x / 2, y / 2, zoom - 1);

		if (isXEven && isYEven) {
			parent = Bitmap.createBitmap(parent, dx, dy, cropSize, cropSize);
		} else if (!isXEven && isYEven) {
			parent = Bitmap.createBitmap(parent, cropSize, dy, cropSize, cropSize);
		} else if (isXEven) {
			parent = Bitmap.createBitmap(parent, dx, cropSize, cropSize, cropSize);
		} else {
			parent = Bitmap.createBitmap(parent, cropSize, cropSize, cropSize, cropSize);
		}

		// Scaling without filtering enlarges the 128-pixel quarter twofold with hard pixel edges.
		parent = Bitmap.createScaledBitmap(parent, tileSize, tileSize, false);

		if (parent != null) {
			canvas.drawBitmap(parent, 0, 0, paint);
			parent.recycle();
		}
	}
}
