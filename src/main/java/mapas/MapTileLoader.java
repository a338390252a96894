/*
 * Builds a 512×256 map image centred on a coordinate by combining web map tiles. updateView turns
 * the coordinate into tile indices and a pixel offset. It then picks a one-row or 2×2 grid of
 * 512-pixel background cells that covers a window around that offset. Next it appends map-layer or
 * radar tiles and foreground overlays that overlap the window, all in one shared tiles list.
 * requestTiles queues one Volley image request per entry, and renderTiles draws every entry that
 * has a bitmap onto a new canvas in list order, then hands the result to the MapCallback. The
 * offset field links the phases: updateView sets it and renderTiles uses it to place each tile.
 */
package mapas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import app.radar.RadarManager;
import requests.RequestManager;
import requests.RequestTag;

public class MapTileLoader {
    /**
     * Holds background cells first, then map-layer or radar tiles, then foreground copies;
     * renderTiles paints in this order, so later entries cover earlier ones.
     */
    private ArrayList<TileInfo> tiles;
    private MapCallback tileCache;
    private Context context;
    private RequestManager requestManager;
    private String layerId, mapType;
    /**
     * Centre of the 512×256 output window, in pixels from the top-left of grid cell (0,0); written
     * by updateView and read by renderTiles.
     */
    private Point offset = new Point();
    /**
     * Set to the tile count when requests start; lowered below when a request cannot be built, and
     * renderTiles runs when it reaches zero.
     */
    int pendingTiles;

    /**
     * radarLayer becomes layerId, used in both radar and map-layer URLs; mapType picks the
     * map-layer base URL and whether radar tiles replace map layers.
     */
    public MapTileLoader(Context context, MapCallback cache, String radarLayer, String mapType) {
        this.context = context;
        requestManager = RequestManager.getInstance(context);

        tileCache = cache;
        layerId = radarLayer;
        this.mapType = mapType;
        tiles = new ArrayList<>();
    }

    /**
     * Inverse of the index formula in updateView, giving the north-west corner of tile (x, y). At
     * zoom 1, tile (1,1) gives (0, 0) and (2,2) gives about (-85.05, 180), which is the south-east
     * corner of tile (1,1).
     */
    private LatLng tileToLatLng(int x, int y, int zoom) {
        double n = Math.pow(2.0, zoom);
        double longitude = (x / n) * 360.0 - 180.0;
        double y_rad = Math.PI - y / n * 2.0 * Math.PI;
        double latitude = Math.atan(Math.sinh(y_rad)) * (180.0 / Math.PI);
        return new LatLng(latitude, longitude);
    }

    /**
     * Uses the same zoom as the background cell, with a fixed 512 size segment after the layer id.
     */
    private String buildRadarUrl(int x, int y, int zoom) {
        return TipoMapa.getTileBaseUrl("radar") +
                layerId + "/512/" +
                zoom + '/' +
                x + '/' +
                y + ".png";
    }

    /**
     * Callers pass indices and zoom one level deeper than the background.
     */
    private String buildTileUrl(int x, int y, int zoom) {
        return TipoMapa.getTileBaseUrl(mapType) +
                zoom + '/' +
                x + '/' +
                y + '/' +
                layerId + '_' +
                mapType + ".png";
    }

    private void requestTiles() {
        pendingTiles = tiles.size();
        Timeline timeline = Timeline.getInstance();

        for (TileInfo itag : tiles) {
            try {
                // Volley's ImageRequest with max width and height 0 decodes the image at its full
                // returned size.
                ImageRequest request = new ImageRequest(
                        itag.url,
                        new BitmapResponseListener(this, itag),
                        0,
                        0,
                        ImageView.ScaleType.CENTER,
                        null,
                        new ErrorResponseListener(this)
                );

                requestManager.add(request, RequestTag.TILES);
                timeline.addLabel(itag.url);
            } catch (Exception e) {
                // A request that throws while being built or queued counts as finished; if it was
                // the last one pending, the image is drawn from the tiles that already have
                // bitmaps.
                pendingTiles--;
                if (pendingTiles == 0) {
                    renderTiles();
                }
            }
        }
    }

    /**
     * wantsSatellite picks satellite JPEG or white PNG backgrounds; the window around the point is
     * 512 wide and 256 tall.
     */
    public void updateView(double latitude, double longitude, int zoom, boolean wantsSatellite) {
        // Web Mercator tile indices. Example: longitude 0, latitude 0, zoom 1 gives cx = 180/360*2
        // = 1 and cy = (1 - ln(0+1)/π)/2*2 = 1.
        int cx = (int) (Math.floor((longitude + 180.0) / 360.0 * Math.pow(2.0, zoom)));
        int cy = (int) (Math.floor((1.0 - Math.log(Math.tan(latitude * Math.PI / 180.0) +
                1.0 / Math.cos(latitude * Math.PI / 180.0)) / Math.PI) / 2.0 *
                Math.pow(2.0, zoom)));

        Point grid;
        LatLng coord = new LatLng(latitude, longitude);
        LatLng topLeft = tileToLatLng(cx, cy, zoom);
        LatLng bottomRight = tileToLatLng(cx + 1, cy + 1, zoom);

        // Plain average of the two corners, used only to decide which quadrant of its tile the
        // point lies in.
        LatLng mid = new LatLng(
                (topLeft.latitude + bottomRight.latitude) / 2,
                (topLeft.longitude + bottomRight.longitude) / 2
        );

        // Pixels per degree for a 512-pixel tile, so positions are interpolated linearly in
        // degrees. At zoom 1 a tile spans 180° of longitude, about 2.84 px per degree, so
        // longitude 90 gives offset.x = 256.
        double pixelLat = 512.0 / Math.abs(topLeft.latitude - bottomRight.latitude);
        double pixelLng = 512.0 / Math.abs(topLeft.longitude - bottomRight.longitude);

        // Pixel position
        offset.x = (int) (Math.abs(longitude - topLeft.longitude) * pixelLng);
        offset.y = (int) (Math.abs(latitude - topLeft.latitude) * pixelLat);

        String base = "https://services.weather.example/img/background/" + (wantsSatellite ? "satellite" : "white") + "/";
        // The extension matters later, because foreground copies swap .jpg for .png.
        String ext = wantsSatellite ? ".jpg" : ".png";

        // The window reaches 128 px above and below the point. If it crosses the tile's top or
        // bottom, a 2×2 grid is built; otherwise a single row of two cells is used.
        if (offset.y + 128 >= 512 || offset.y - 128 < 0) {
            // South-east of mid (a lower latitude is lower on screen): the point's tile is cell
            // (0,0), neighbours go right and below, and offset needs no shift.
            if (coord.longitude > mid.longitude && coord.latitude < mid.latitude) {
                tiles.add(new TileInfo(new Point(0, 0), buildSatelliteUrl(base, ext, cx, cy, zoom), 512, new Point(cx, cy), 0));
                tiles.add(new TileInfo(new Point(1, 0), buildSatelliteUrl(base, ext, cx + 1, cy, zoom), 512, new Point(cx + 1, cy), 0));

                tiles.add(new TileInfo(new Point(0, 1), buildSatelliteUrl(base, ext, cx, cy + 1, zoom), 512, new Point(cx, cy + 1), 0));
                tiles.add(new TileInfo(new Point(1, 1), buildSatelliteUrl(base, ext, cx + 1, cy + 1, zoom), 512, new Point(cx + 1, cy + 1), 0));
            } else if (coord.longitude > mid.longitude && coord.latitude > mid.latitude) {
                // North-east: the row above is added, so the point's tile becomes cell (0,1) and
                // offset.y gains 512 to stay measured from the new top-left.
                tiles.add(new TileInfo(new Point(0, 0), buildSatelliteUrl(base, ext, cx, cy - 1, zoom), 512, new Point(cx, cy - 1), 0));
                tiles.add(new TileInfo(new Point(1, 0), buildSatelliteUrl(base, ext, cx + 1, cy - 1, zoom), 512, new Point(cx + 1, cy - 1), 0));

                tiles.add(new TileInfo(new Point(0, 1), buildSatelliteUrl(base, ext, cx, cy, zoom), 512, new Point(cx, cy), 0));
                tiles.add(new TileInfo(new Point(1, 1), buildSatelliteUrl(base, ext, cx + 1, cy, zoom), 512, new Point(cx + 1, cy), 0));
                offset.y += 512;
            } else if (coord.longitude < mid.longitude && coord.latitude < mid.latitude) {
                // South-west: the left column is added, so the point's tile becomes cell (1,0) and
                // offset.x shifts by one cell.
                tiles.add(new TileInfo(new Point(0, 0), buildSatelliteUrl(base, ext, cx - 1, cy, zoom), 512, new Point(cx - 1, cy), 0));
                tiles.add(new TileInfo(new Point(1, 0), buildSatelliteUrl(base, ext, cx, cy, zoom), 512, new Point(cx, cy), 0));

                tiles.add(new TileInfo(new Point(0, 1), buildSatelliteUrl(base, ext, cx - 1, cy + 1, zoom), 512, new Point(cx - 1, cy + 1), 0));
                tiles.add(new TileInfo(new Point(1, 1), buildSatelliteUrl(base, ext, cx, cy + 1, zoom), 512, new Point(cx, cy + 1), 0));
                offset.x += 512;
            } else {
                // North-west, which also catches a point lying exactly on mid: the point's tile
                // becomes cell (1,1).
                tiles.add(new TileInfo(new Point(0, 0), buildSatelliteUrl(base, ext, cx - 1, cy - 1, zoom), 512, new Point(cx - 1, cy - 1), 0));
                tiles.add(new TileInfo(new Point(1, 0), buildSatelliteUrl(base, ext, cx, cy - 1, zoom), 512, new Point(cx, cy - 1), 0));

                tiles.add(new TileInfo(new Point(0, 1), buildSatelliteUrl(base, ext, cx - 1, cy, zoom), 512, new Point(cx - 1, cy), 0));
                tiles.add(new TileInfo(new Point(1, 1), buildSatelliteUrl(base, ext, cx, cy, zoom), 512, new Point(cx, cy), 0));
                offset.x += 512;
                offset.y += 512;
            }
        } else if (offset.x > 256) {
            tiles.add(new TileInfo(new Point(0, 0), buildSatelliteUrl(base, ext, cx, cy, zoom), 512, new Point(cx, cy), 0));
            tiles.add(new TileInfo(new Point(1, 0), buildSatelliteUrl(base, ext, cx + 1, cy, zoom), 512, new Point(cx + 1, cy), 0));
        } else {
            tiles.add(new TileInfo(new Point(0, 0), buildSatelliteUrl(base, ext, cx - 1, cy, zoom), 512, new Point(cx - 1, cy), 0));
            tiles.add(new TileInfo(new Point(1, 0), buildSatelliteUrl(base, ext, cx, cy, zoom), 512, new Point(cx, cy), 0));
            offset.x += 512;
        }

        // pa fixes the number of background cells, so the loop ignores the tiles it appends and
        // isGridCell checks only cells.
        int pa = tiles.size();
        Rect clip = new Rect(
                offset.x - 256,
                offset.y - 128,
                offset.x + 256,
                offset.y + 128
        );

        for (int i = 0; i < pa; i++) {
            grid = tiles.get(i).gridPos;
            Point center = new Point(grid.x, grid.y);

            // Map layers come one zoom deeper. Cell (x, y) is covered by tiles 2x..2x+1 by
            // 2y..2y+1, each drawn as a 256-pixel quadrant whose 0/1 step is stored in tileCoord,
            // and only quadrants that overlap the window are requested.
            if (!mapType.equals(TipoMapa.RADAR.getType())) {
                Point tilePos = tiles.get(i).tileCoord;

                int tileX = tilePos.x * 2;
                int tileY = tilePos.y * 2;
                int zoom2 = zoom + 1;

                Rect tile = new Rect(center.x * 512, center.y * 512,
                        center.x * 512 + 256, center.y * 512 + 256);

                // Android's Rect.intersect shrinks tile to the overlap when it returns true, so
                // each quadrant gets a new Rect; rectangles that only share an edge do not count.
                if (tile.intersect(clip)) {
                    TileInfo info = new TileInfo(center,
                            buildTileUrl(tileX, tileY, zoom2), 256, new Point(0, 0), 1);
                    tiles.add(info);
                }

                tile = new Rect(center.x * 512, center.y * 512 + 256,
                        center.x * 512 + 256, center.y * 512 + 256 + 256);

                if (tile.intersect(clip)) {
                    TileInfo info = new TileInfo(center,
                            buildTileUrl(tileX, tileY + 1, zoom2), 256, new Point(0, 1), 1);
                    tiles.add(info);
                }

                tile = new Rect(center.x * 512 + 256, center.y * 512,
                        center.x * 512 + 256 + 256, center.y * 512 + 256);

                if (tile.intersect(clip)) {
                    TileInfo info = new TileInfo(center,
                            buildTileUrl(tileX + 1, tileY, zoom2), 256, new Point(1, 0), 1);
                    tiles.add(info);
                }

                tile = new Rect(center.x * 512 + 256, center.y * 512 + 256,
                        center.x * 512 + 256 + 256, center.y * 512 + 256 + 256);

                if (tile.intersect(clip)) {
                    TileInfo info = new TileInfo(center,
                            buildTileUrl(tileX + 1, tileY + 1, zoom2), 256, new Point(1, 1), 1);
                    tiles.add(info);
                }
            } else {
                // Radar tiles stay at the same zoom and size 512. The cell itself and its right,
                // lower and diagonal neighbours are each tested against the window, but a
                // neighbour that is itself a cell of the grid is left to that cell. Here tileCoord
                // holds the 0/1 step from the cell, not tile indices.
                Point tilePos = tiles.get(i).tileCoord;

                // These values come from the background cell, so they are tile indices at the
                // background zoom; the 0/1 step is stored in the new entry's tileCoord.
                int tileX = tilePos.x;
                int tileY = tilePos.y;

                Rect tile = new Rect(center.x * 512, center.y * 512,
                        center.x * 512 + 512, center.y * 512 + 512);

                if (tile.intersect(clip)) {
                    TileInfo info = new TileInfo(center,
                            buildRadarUrl(tileX, tileY, zoom), 512, new Point(0, 0), 2);

                    tiles.add(info);
                }

                tile = new Rect(center.x * 512, center.y * 512 + 512,
                        center.x * 512 + 512, center.y * 512 + 512 + 512);

                // A neighbour that is already a background cell adds its own radar tile, so it is
                // skipped here to avoid fetching it twice.
                if (tile.intersect(clip) && !isGridCell(center.x, center.y + 1, pa)) {
                    TileInfo info = new TileInfo(center,
                            buildRadarUrl(tileX, tileY + 1, zoom), 512, new Point(0, 1), 2);
                    tiles.add(info);
                }

                tile = new Rect(center.x * 512 + 512, center.y * 512,
                        center.x * 512 + 512 + 512, center.y * 512 + 512);

                if (tile.intersect(clip) && !isGridCell(center.x + 1, center.y, pa)) {
                    TileInfo info = new TileInfo(center,
                            buildRadarUrl(tileX + 1, tileY, zoom), 512, new Point(1, 0), 2);
                    tiles.add(info);
                }

                tile = new Rect(center.x * 512 + 512, center.y * 512 + 512,
                        center.x * 512 + 512 + 512, center.y * 512 + 512 + 512);

                if (tile.intersect(clip) && !isGridCell(center.x + 1, center.y + 1, pa)) {
                    TileInfo info = new TileInfo(center,
                            buildRadarUrl(tileX + 1, tileY + 1, zoom), 512, new Point(1, 1), 2);
                    tiles.add(info);
                }
            }
        }

        // Each tile whose URL contains "background", which includes every grid cell, gets a
        // foreground PNG copy. These are appended last, so they draw above map-layer and radar
        // tiles.
        pa = tiles.size();
        for (int i = 0; i < pa; i++) {
            TileInfo b = tiles.get(i);
            if (b.url.contains("background")) {
                // The copy keeps position, size and kind and shares the same Point objects, but
                // starts with no bitmap.
                TileInfo info = new TileInfo(b);
                info.url = b.url.replace("background", "foreground")
                        .replace(".jpg", ".png");
                tiles.add(info);
            }
        }

        if (tiles == null || tiles.isEmpty()) return;

        requestTiles();
    }

    private String buildSatelliteUrl(String base, String ext, int x, int y, int zoom) {
        return base + zoom + "/" + x + "/" + y + "@2x" + ext;
    }

    /**
     * Linear scan of the first count entries, the background cells, for grid position (x, y).
     */
    private boolean isGridCell(int x, int y, int count) {
        for (int j = 0; j < count; j++) {
            Point p = tiles.get(j).gridPos;
            if (p.x == x && p.y == y) return true;
        }
        return false;
    }

    /**
     * Paints from whatever bitmaps have arrived; entries without one are skipped, not waited for.
     */
    final void renderTiles() {
        Paint ptiles = new Paint();
        Paint pradar = new Paint();

        Bitmap map = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
        Canvas mcanvas = new Canvas(map);

        ptiles.setAlpha(255);
        // Radar alpha is one minus the stored opacity; 0.25 gives (int)(0.75 * 255) = 191.
        pradar.setAlpha((int) ((1.0 - RadarManager.getInstance(context).getRadarData().getOpacity()) * 255));

        for (TileInfo itag : tiles) {
            if (itag.bitmap == null) continue;

            if (itag.kind == 2) {
                // Grid pixel position minus the window's top-left (offset.x - 256, offset.y -
                // 128). Example: with offset (300, 200), cell (1,0) lands at left 512 - 44 = 468
                // and top -72, and the canvas clips what falls outside the bitmap.
                int destleft = itag.tileCoord.x * itag.tileSize + (itag.gridPos.x * 512);
                destleft -= offset.x - 256;

                int desttop = itag.tileCoord.y * itag.tileSize + (itag.gridPos.y * 512);
                desttop -= offset.y - 128;

                Rect dest = new Rect(destleft, desttop, destleft + 512, desttop + 512);
                Rect src = new Rect(0, 0, 512, 512);

                mcanvas.drawBitmap(itag.bitmap, src, dest, pradar);
            } else if (itag.kind == 0) {
                // Background and foreground entries are placed by gridPos alone, each filling a
                // whole 512 cell.
                int destleft = itag.gridPos.x * itag.tileSize;
                destleft -= offset.x - 256;

                int desttop = itag.gridPos.y * itag.tileSize;
                desttop -= offset.y - 128;

                Rect dest = new Rect(destleft, desttop, destleft + 512, desttop + 512);
                Rect src = new Rect(0, 0, 512, 512);

                mcanvas.drawBitmap(itag.bitmap, src, dest, ptiles);
            } else {
                // Map-layer quadrants sit at their 0/1 step times 256 inside the cell and are
                // drawn at 256×256.
                int destleft = itag.tileCoord.x * itag.tileSize + (itag.gridPos.x * 512);
                destleft -= offset.x - 256;

                int desttop = itag.tileCoord.y * itag.tileSize + (itag.gridPos.y * 512);
                desttop -= offset.y - 128;

                Rect dest = new Rect(destleft, desttop, destleft + 256, desttop + 256);
                Rect src = new Rect(0, 0, 256, 256);

                mcanvas.drawBitmap(itag.bitmap, src, dest, ptiles);
            }
        }

        tileCache.onMapLoaded(map);
    }

    /**
     * One tile to fetch and draw. gridPos is its 512-pixel cell, and tileCoord holds tile indices
     * for backgrounds or a 0/1 step for map-layer and radar entries; bitmap starts null.
     */
    class TileInfo {
        Point gridPos, tileCoord;
        Bitmap bitmap;
        String url;
        // 0 = background, 1 = map layer, 2 = radar
        int tileSize, kind;

        TileInfo(Point pos, String u, int size, Point coord, int kind) {
            gridPos = pos;
            url = u;
            tileSize = size;
            tileCoord = coord;
            this.kind = kind;
        }

        /**
         * Leaves url and bitmap unset; the caller assigns the new URL.
         */
        TileInfo(TileInfo other) {
            gridPos = other.gridPos;
            tileSize = other.tileSize;
            tileCoord = other.tileCoord;
            kind = other.kind;
        }
    }
}
