/*
 * Builds one 512-pixel tile by drawing the four 256-pixel child tiles from the next zoom level
 * into its quadrants, so the map shows more detail below the zoom threshold. Composition, PNG
 * encoding and error handling come from MapTileProvider.composeTile.
 */
package mapas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;

import java.net.URL;

public class ZoomInTileProvider extends MapTileProvider {

	private final int tileSize = 512;
	private final int subTileSize = 256;

	public ZoomInTileProvider(Context context, String layer, String mapKey, int zoomThreshold) {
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

	/**
	 * Example: x 3, y 5, z 4 fetches x 6 and 7 with y 10 and 11 at zoom 5; a child that fails to
	 * download leaves its quadrant transparent.
	 */
	public void drawQuadrants(Canvas canvas, int x, int y, int z) {
		int startX = x * 2;
		int startY = y * 2;
		int zoom = z + 1;
		Bitmap quadrant = null;
		Paint paint = new Paint();

		quadrant = super.fetchBitmap(startX, startY, zoom);
		if (quadrant != null) {
			canvas.drawBitmap(quadrant, 0, 0, paint);
			quadrant.recycle();
		}
		// y + 1 is the lower child, so it goes at the left of the bottom half.
		quadrant = super.fetchBitmap(startX, startY + 1, zoom);
		if (quadrant != null) {
			canvas.drawBitmap(quadrant, 0, subTileSize, paint);
			quadrant.recycle();
		}
		quadrant = super.fetchBitmap(startX + 1, startY, zoom);
		if (quadrant != null) {
			canvas.drawBitmap(quadrant, subTileSize, 0, paint);
			quadrant.recycle();
		}
		quadrant = super.fetchBitmap(startX + 1, startY + 1, zoom);
		if (quadrant != null) {
			canvas.drawBitmap(quadrant, subTileSize, subTileSize, paint);
			quadrant.recycle();
		}
	}
}
