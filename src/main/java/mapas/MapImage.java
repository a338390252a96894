/*
 * Pairs a map frame's timestamp and image name with the tile overlay shown for it. Its static
 * helpers separately manage snapshot bitmaps cached per location in a "mapimages" folder under the
 * app cache directory. Every helper resolves its path through buildFileName and getCacheFile, so
 * saving, checking, loading and deleting all work on the same single file for each MeteoID. Only
 * saveToCache creates the folder; the other helpers simply find no file when it is absent.
 */
package mapas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import localidad.MeteoID;

public class MapImage {
    private com.google.android.gms.maps.model.TileOverlay overlay;
    private String imageName;
    private long utime;

    /**
     * The "_gn" suffix keeps geo-only ids apart from obvavia ids with the same number. For
     * example, "W14D_123_gn.jpg" and "W14D_123.jpg" are separate files.
     */
    private static String buildFileName(MeteoID id) {
        String prefix = "W14D_";
        String fileName;

        if(id.isGeoOnly()) {
            fileName = prefix + id.getGeoname() + "_gn.jpg";
        } else {
            fileName = prefix + id.getObvavia() + ".jpg";
        }

        return fileName;
    }

    public static boolean existsInCache(Context context, MeteoID meteoID) {
        File f = getCacheFile(context, meteoID);
        // A directory at that path counts as absent, so a stray folder is never treated as a
        // cached image.
        return f.exists() && !f.isDirectory();
    }

    public static Bitmap loadBitmap(Context context, MeteoID meteoID) {
        return BitmapFactory.decodeFile(getCacheFile(context, meteoID).getPath());
    }

    private static File getCacheFile(Context context, MeteoID meteoID) {
        String fileName = buildFileName(meteoID);
        File cacheDir = context.getCacheDir();
        File mapImagesDir = new File(cacheDir, getCacheDirName());
        return new File(mapImagesDir, fileName);
    }

    public com.google.android.gms.maps.model.TileOverlay getOverlay() {
        return overlay;
    }

    public long getUtime() { return utime; }

    public MapImage(long utime, String imageName) {
        this.utime = utime;
        this.imageName = imageName;
    }

    public static File saveToCache(Context context, MeteoID meteoID, Bitmap bitmap) {
        try {
            File dir = new File(context.getCacheDir(), getCacheDirName());
            if(!dir.exists()) {
                dir.mkdirs();
            }

            String fileName = buildFileName(meteoID);
            FileOutputStream stream = new FileOutputStream(dir + File.separator + fileName);
            // PNG is lossless, so the quality value 80 does not change the output; decodeFile
            // reads the content, not the .jpg extension.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            stream.close();
            return new File(dir, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean deleteFromCache(Context context, MeteoID meteoID) {
        File f = getCacheFile(context, meteoID);
        // The short-circuit order means delete runs only on an existing regular file; false covers
        // both an absent file and a failed deletion.
        return f.exists() && !f.isDirectory() && f.delete();
    }

    public String getImageName() {
        return imageName;
    }

    public void setOverlay(com.google.android.gms.maps.model.TileOverlay overlay) {
        this.overlay = overlay;
    }

    private static String getCacheDirName() {
        return "mapimages";
    }
}
