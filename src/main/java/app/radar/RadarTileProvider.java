/*
 * Supplies radar map tiles by building one URL per tile from the radar base URL, the frame's layer
 * id, a size segment and the z, x and y coordinates. Low-resolution devices request 256 tiles and
 * the rest request 512.
 */
package app.radar;

import android.content.Context;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

import mapas.TipoMapa;

import utiles.AppUtils;

/**
 * Clase encargada de proveer el conjunto de imágenes del radar.
 */
public class RadarTileProvider extends UrlTileProvider {

    private Context context;
    private String layerId;

    public RadarTileProvider(Context c, int width, int height, String layerId) {
        super(width, height);
        this.context = c;
        this.layerId = layerId;
    }

    private String getTileSizeSegment() {
        return AppUtils.isLowResolution(context) ? "256" : "512";
    }

    @Override
    public URL getTileUrl(int x, int y, int z) {

        String url = TipoMapa.getTileBaseUrl("radar") + layerId + "/" + getTileSizeSegment() + "/" + z + "/" + x + "/" + y + ".png";

        URL text = null;

        try {
            text = new URL(url);
        } catch (MalformedURLException ignored) {
        }

        // Null when the built string is not a valid URL.
        return text;
    }
}
