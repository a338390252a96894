/*
 * Supplies Google Maps tiles by downloading PNG images from a URL built from zoom, x, y, layer and
 * map key. getTile either serves the requested tile directly or hands off to a subclass that
 * composes it from tiles at a neighbouring zoom level. Both paths use fetchBitmap to download and
 * decode, then encodePng to turn the bitmap back into PNG bytes for a Tile. Failures along the way
 * become null values, and these end up as NO_TILE rather than exceptions.
 */
package mapas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.os.Build;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

import utiles.AppUtils;

public class MapTileProvider implements TileProvider {

	private String layer;
	private String mapKey;
	private int zoomThreshold;
	private Context context;

	public MapTileProvider(Context context, String layer, String mapKey, int zoomThreshold) {
		this.context = context;
		this.layer = layer;
		this.mapKey = mapKey;
		this.zoomThreshold = zoomThreshold;
	}

	/**
	 * Example with zoomThreshold 6: z 8 goes to ZoomOutTileProvider, z 4 goes to
	 * ZoomInTileProvider on wider screens, but on a small-width screen z 4 fails the outer test
	 * and is fetched directly; z 6 is always fetched directly.
	 */
	@Override
	public Tile getTile(int x, int y, int z) {
		// Above the threshold a parent tile is cropped, below it four child tiles are combined
		if (!AppUtils.isSmallWidth(context) || z >= zoomThreshold) {
			if (z != zoomThreshold) {
				if (z > zoomThreshold)
					return new ZoomOutTileProvider(context, layer, mapKey, zoomThreshold).getTile(x, y, z);
				else
					return new ZoomInTileProvider(context, layer, mapKey, zoomThreshold).getTile(x, y, z);
			}
		}
		return buildTile(x, y, z);
	}

	/**
	 * Reads the whole response into memory before decoding, and returns null when the download or
	 * decode throws an IOException.
	 */
	public Bitmap fetchBitmap(int x, int y, int z) {
		InputStream urlStream = null;
		URL tileUrl;
		ByteArrayOutputStream out = null;
		Bitmap bitmap = null;

		try {
			tileUrl = buildUrl(x, y, z);
			urlStream = FirebasePerfUrlConnection.openStream(tileUrl);
			out = new ByteArrayOutputStream();
			copyStream(urlStream, out);

			// ImageDecoder only exists from Android P, so older versions decode the same bytes
			// with BitmapFactory.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
				final byte[] byteArray = out.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			} else {
				final ByteBuffer byteBuffer = ByteBuffer.wrap(out.toByteArray());
				final ImageDecoder.Source source = ImageDecoder.createSource(byteBuffer);
				bitmap = ImageDecoder.decodeBitmap(source, createHeaderListener());
			}
		} catch (IOException e) {
			// Ignore
		} finally {
			try {
				if (urlStream != null) {
					urlStream.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// Ignore
			}
		}

		return bitmap;
	}

	/**
	 * A null bitmap from fetchBitmap makes compress throw inside encodePng, which then returns
	 * null, so a failed download becomes NO_TILE here.
	 */
	public Tile buildTile(int x, int y, int z) {
		Bitmap bitmap = null;
		byte[] data = null;
		try {
			bitmap = fetchBitmap(x, y, z);
			data = encodePng(bitmap);
			// The Tile is always declared as 256 by 256, the size of one fetched image.
			return data != null ? new Tile(256, 256, data) : TileProvider.NO_TILE;
		} catch (Exception e) {
			return TileProvider.NO_TILE;
		}
	}

	/**
	 * Yields the path zoom/x/y/layer_mapKey.png under the base URL for the map key; a malformed
	 * result gives null.
	 */
	public URL buildUrl(int x, int y, int zoom) {
		String u = TipoMapa.getTileBaseUrl(mapKey) + zoom + "/" + x + "/" + y + "/" + layer + "_" +
				mapKey + ".png";
		URL url = null;
		try {
			url = new URL(u);
		} catch (MalformedURLException e) {
			// Ignore
		}
		return url;
	}

	/**
	 * The subclass passed in draws onto a transparent tileSize square; the canvas is detached and
	 * the bitmap recycled once its PNG bytes are taken. Encoding that yields nothing returns null,
	 * and any exception returns NO_TILE.
	 */
	public Tile composeTile(Object tileProvider, int tileSize, int x, int y, int zoom) {
		Bitmap tile = null;
		Canvas canvas = null;
		byte[] data = null;
		try {
			tile = createBlankBitmap(tileSize);
			canvas = new Canvas(tile);
			if (tileProvider instanceof ZoomInTileProvider) {
				((ZoomInTileProvider) tileProvider).drawQuadrants(canvas, x, y, zoom);
			} else if (tileProvider instanceof ZoomOutTileProvider) {
				((ZoomOutTileProvider) tileProvider).drawCroppedParent(canvas, x, y, zoom);
			}
			data = encodePng(tile);
			canvas.setBitmap(null);
			tile.recycle();
			return data != null ? new Tile(tileSize, tileSize, data) : null;
		} catch (Exception e) {
			return TileProvider.NO_TILE;
		}
	}

	private android.graphics.ImageDecoder.OnHeaderDecodedListener createHeaderListener() {
		return new MutableHeaderListener(this);
	}

	/**
	 * Copies in 4096-byte chunks until read reports end of stream with -1.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
		}
	}

	public Bitmap createBlankBitmap(int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);
		return bitmap;
	}

	/**
	 * PNG is lossless, so Android ignores the quality value 80 here.
	 */
	public byte[] encodePng(Bitmap bitmap) {
		ByteArrayOutputStream bas = null;
		byte[] out = null;
		try {
			bas = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, bas);
			out = bas.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				if (bas != null)
					bas.close();
			} catch (Exception e2) {
			}
		}
		return out;
	}
}
