/*
 * Static helpers used across the app for launcher shortcuts, connectivity and screen-size checks,
 * bitmap rendering, colour arithmetic, browser launching, cache clearing, height animation and
 * choosing a moon-phase label. The only state is two cached resource booleans, each read on first
 * use and then reused for the rest of the process. createClockBitmap builds on drawableToBitmapDp
 * and dpToPx. animateHeight and createRotatedDrawable hand their per-frame and drawing work to
 * HeightAnimatorListener and RotatedBitmapDrawable.
 */
package utiles;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.InicialActivity;
import aplicacion.tiempo.R;

import config.PaisesControlador;

import forecast.HourForecast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.format.DateTimeFormatter;

public final class AppUtils {

    private static boolean isTablet;
    private static boolean tabletChecked;
    private static boolean configuracion600;
    private static boolean configuracion600Loaded;

    /**
     * Upper-cases the first character and lower-cases the rest, so "hELLO" becomes "Hello"; null
     * and empty input both return an empty string rather than null.
     */
    public static String capitalize(String s) {
        if (null == s || s.isEmpty()) {
            return "";
        }
        return (s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase());
    }

    /**
     * Does nothing below API 26. A radar shortcut is always built; a news shortcut is added only
     * when the selected country has news, and otherwise its id is removed. setDynamicShortcuts
     * replaces the whole dynamic set, so the list passed in becomes the complete set. Both
     * shortcuts open InicialActivity with ACTION_VIEW and carry a boolean extra keyed by the
     * shortcut's name.
     */
    public static void createShortcuts(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (null != shortcutManager) {
                List<ShortcutInfo> shortcutList = new ArrayList<>();

                Intent intentShortRadar = new Intent(context, InicialActivity.class);
                intentShortRadar.setAction(Intent.ACTION_VIEW);
                intentShortRadar.putExtra("shortcut_radar", true);

                ShortcutInfo shortcutInfoRadar = new ShortcutInfo.Builder(context, "shortcut_radar")
                        .setShortLabel(context.getResources().getString(R.string.radar_lluvia))
                        .setIcon(Icon.createWithResource(context, R.drawable.radar_azul))
                        .setIntent(intentShortRadar)
                        .build();

                shortcutList.add(shortcutInfoRadar);

                PaisesControlador paisesControlador = PaisesControlador.getInstance(context);

                if (paisesControlador.getSelectedCountry().hasNews()) {
                    Intent intentShortNoticias = new Intent(context, InicialActivity.class);
                    intentShortNoticias.setAction(Intent.ACTION_VIEW);
                    intentShortNoticias.putExtra("shortcut_noticias", true);

                    ShortcutInfo shortcutInfoNoticias = new ShortcutInfo.Builder(context, "SHORTCUT_NOTICIAS")
                            .setShortLabel(context.getResources().getString(R.string.noticias))
                            .setIcon(Icon.createWithResource(context, R.drawable.noticias_azul))
                            .setIntent(intentShortNoticias)
                            .build();

                    shortcutList.add(shortcutInfoNoticias);
                } else {
                    List<String> forRemoving = new ArrayList<>();
                    forRemoving.add("SHORTCUT_NOTICIAS");

                    shortcutManager.removeDynamicShortcuts(forRemoving);
                }
                if (!shortcutList.isEmpty()) {
                    shortcutManager.setDynamicShortcuts(shortcutList);
                }
            }
        }
    }
    /**
     * The airplane-mode flag is in Settings.System before API 17 and in Settings.Global from then
     * on; a missing value defaults to 0, which means off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }
    /**
     * Reads the resource once and serves the cached value afterwards, so a configuration change
     * that would select a different resource value is not seen until the process restarts.
     */
    public static boolean isConfiguracion600(Context context) {
        if (!configuracion600Loaded) {
            configuracion600 = context.getResources().getBoolean(R.bool.configuracion_600);
            configuracion600Loaded = true;
        }
        return configuracion600;
    }
    /**
     * Starts from true and turns false only when the connectivity service exists and reports no
     * active network, or one that is neither connected nor connecting; without the service it
     * answers true.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        boolean isNetworkConnected = true;
        if (null != connectivityManager) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (null == networkInfo || !networkInfo.isConnectedOrConnecting()) {
                isNetworkConnected = false;
            }
        }
        return isNetworkConnected;
    }
    /**
     * widthPixels / (density * 160) is the width in dp divided by 160: 720 px at density 2 is 360
     * dp, giving 2.25, which is not small. A width of 344 dp gives 2.15 and is neither small nor
     * large.
     */
    public static boolean isSmallWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double widthInches = metrics.widthPixels / (metrics.density * 160.0);

        return widthInches <= 2.1d;
    }
    /**
     * Uses the same dp-over-160 measure for height: 640 dp gives 4.0, which passes the 3.6
     * threshold.
     */
    public static boolean isTallScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double heightInches = metrics.heightPixels / (metrics.density * 160.0);

        return heightInches >= 3.6d;
    }
    public static boolean isLargeWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double widthInches = metrics.widthPixels / (metrics.density * 160.0);

        return widthInches >= 2.2d;
    }
    /**
     * Below xhdpi (density 2) a 256 dp map tile is under 512 px, so 256 px tiles are enough.
     */
    public static boolean isLowResolution(Context context) {
        return context.getResources().getDisplayMetrics().density < 2.0f;
    }
    /**
     * Uses the same once-per-process caching as isConfiguracion600, here for the isTablet
     * resource.
     */
    public static boolean isTabletScreen(Context context) {
        if (!tabletChecked) {
            isTablet = context.getResources().getBoolean(R.bool.isTablet);
            tabletChecked = true;
        }
        return isTablet;
    }
    /**
     * getIdentifier returns 0 when the platform has no dimension with this name; the method then
     * returns 0 instead of throwing.
     */
    public static int getStatusBarHeight(Resources resources) {
        int result = 0;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * setBounds changes the drawable's own bounds, and the change persists for any other user of
     * that instance. ARGB_4444 uses half the memory of ARGB_8888 at lower colour precision.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    /**
     * width and height are in dp and are truncated to whole pixels: 48 dp at density 2.625 gives
     * 126 px.
     */
    public static Bitmap drawableToBitmapDp(Drawable drawable, int width, int height, Resources resources) {
        final float scale = resources.getDisplayMetrics().density;
        int heightInPixels = (int) (height * scale);
        int widthInPixels = (int) (width * scale);

        Bitmap bitmap = Bitmap.createBitmap(widthInPixels, heightInPixels, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    /**
     * The bitmap serves as both content and pivot, so the rotation is about its own centre.
     */
    public static Drawable createRotatedDrawable(Bitmap bitmap, float degrees, Resources res) {
        return new RotatedBitmapDrawable(res, bitmap, degrees, bitmap);
    }
    /**
     * Crops the source to a circle, rings it with a 2 px white stroke and places each forecast on
     * a 12-hour dial: the icon sits 30 dp in from the edge and the formatted time 75 dp in. The
     * centre and radius come from the width alone. The source bitmap is recycled before returning,
     * so callers must not draw it again. A black textColor selects the regular icon set; any other
     * colour selects the linear set.
     */
    public static Bitmap createClockBitmap(Bitmap bitmap, Resources resources,
                                           ArrayList<HourForecast> list, DateTimeFormatter formatter,
                                           int textColor, int alarm) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawARGB(0, 0, 0, 0);
        // SRC_ATOP keeps the destination's alpha, so alpha 140 on the mask oval makes the whole
        // cropped image translucent.
        if (alarm == 1) {
            paint.setAlpha(140);
        }
        canvas.drawOval(rectF, paint);
        // The oval is the destination; SRC_ATOP then paints the bitmap only where the oval has
        // coverage, which produces the circular crop.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // setColor also resets the alpha to opaque, so the ring and the text do not inherit the
        // 140 alpha used for the crop.
        paint.setColor(Color.WHITE);

        int radius = bitmap.getWidth() / 2;
        int centerX = radius;
        int centerY = radius;
        canvas.drawCircle(centerX, centerY, radius - 2, paint);

        paint.setTextSize(dpToPx(30, resources));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);

        Bitmap iconBitmap;
        for (HourForecast hourForecast : list) {
            // Position on a 12-hour dial, measured from the top
            double angle = (hourForecast.getIndex() % 12 + 1) * 2 * Math.PI / 12.0 - Math.PI / 2;

            // For index 2 the angle is 3 × π/6 − π/2 = 0, which points right. Index 11 gives 12 ×
            // π/6 − π/2 = 3π/2, which points straight up because canvas y grows downward.
            double cosOfA = Math.cos(angle);
            double sinOfA = Math.sin(angle);
            
            int ix = (int) (radius + ((centerX - dpToPx(30, resources)) * cosOfA));
            int iy = (int) (radius + ((centerY - dpToPx(30, resources)) * sinOfA));

            if (textColor == Color.BLACK) {
                iconBitmap = null;
                VectorDrawableCompat iconDraw = VectorDrawableCompat.create(resources, hourForecast.getIconForNow(), null);
                if (null != iconDraw) {
                    iconBitmap = drawableToBitmapDp(iconDraw, 48, 48, resources);
                }
            } else {
                iconBitmap = null;
                VectorDrawableCompat iconDraw = VectorDrawableCompat.create(resources, hourForecast.getLinearIconForNow(), null);
                if (null != iconDraw) {
                    iconBitmap = drawableToBitmapDp(iconDraw, 48, 48, resources);
                }
            }

            // The icon bitmap is square at 48 dp, so half its width centres it on both axes.
            if (null != iconBitmap) {
                canvas.drawBitmap(iconBitmap, ix - (iconBitmap.getWidth() / 2),
                        iy - (iconBitmap.getWidth() / 2), paint);
            }

            String hourS = hourForecast.formatTime(formatter);

            double xPos = radius + (centerX - dpToPx(75, resources)) * cosOfA;
            double yPos = radius + (centerY - dpToPx(75, resources)) * sinOfA;

            // x subtracts half the measured text width. y subtracts half of (descent + ascent),
            // which is negative, so the baseline moves down and the text is vertically centred on
            // the point.
            canvas.drawText(hourS, (int) (xPos - (int) (paint.measureText(hourS) / 2.0f)),
                    (int) (yPos - (paint.descent() + paint.ascent()) / 2.0f), paint);
        }

        bitmap.recycle();

        return result;
    }
    public static float dpToPx(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
    public static float dpToPx(int dp, Resources resources) {
        return dp * resources.getDisplayMetrics().density;
    }
    /**
     * Keeps bits 8 to 15: 0x123456 gives 0x34.
     */
    static int getGreen(int color) {
        return (color & 0x00FF00) >> 8;
    }
    /**
     * ratio weights colora and 1 − ratio weights colorb, channel by channel, with truncation: red
     * values of 200 and 100 at ratio 0.25 give 50 + 75 = 125. The inputs' alpha is dropped and the
     * result is opaque.
     */
    public static int blendColors(int colora, int colorb, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = Color.red(colora) * ratio + Color.red(colorb) * inverseRatio;
        float g = Color.green(colora) * ratio + Color.green(colorb) * inverseRatio;
        float b = Color.blue(colora) * ratio + Color.blue(colorb) * inverseRatio;
        return Color.rgb((int) r, (int) g, (int) b);
    }
    static boolean hasDrawable(ImageView imageView) {
        return null != imageView.getDrawable();
    }
    /**
     * Collects the activities that resolve the view intent and drops this app's own package. It
     * then tries two fixed browser packages in order, falling back to the first package left in
     * query order. Nothing happens for a null url or when no other app can handle the link.
     */
    public static void openInBrowser(Activity activity, String url) {
        PackageManager packageManager = activity.getPackageManager();
        if (null != url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            List<ResolveInfo> list;
            List<String> resolvedList = new ArrayList<>();

            list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : list) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (!packageName.equals(activity.getPackageName())) {
                    resolvedList.add(packageName);
                }
            }

            if (!resolvedList.isEmpty()) {
                if (resolvedList.contains("com.android.chrome")) {
                    intent.setPackage("com.android.chrome");
                } else if (resolvedList.contains("com.android.browser")) {
                    intent.setPackage("com.android.browser");
                } else {
                    intent.setPackage(resolvedList.get(0));
                }
                activity.startActivity(intent);
            }
        }
    }
    /**
     * Deletes only plain files directly inside the external cache directory; subdirectories are
     * left alone. Failed deletions are ignored, and exceptions are printed and swallowed. A null
     * directory, as when external storage is unavailable, does nothing.
     */
    public static void clearExternalCache(Context context) {
        try {
            File cacheLocation = context.getExternalCacheDir();
            if (null != cacheLocation) {
                File[] files = cacheLocation.listFiles();
                if (null != files && files.length > 0) {
                    for (File file : files) {
                        if (null != file && file.exists() && !file.isDirectory()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns an unstarted 300 ms animator, so the caller must call start(). Passing maxHeight
     * below minHeight collapses the view instead of expanding it.
     */
    public static ValueAnimator animateHeight(final int minHeight, final int maxHeight, View view) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(minHeight, maxHeight);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new HeightAnimatorListener(view));

        return valueAnimator;
    }
    /**
     * alphaValue is the new alpha, from 0 to 255, that replaces the colour's own. For example,
     * white at 128 gives 0x80FFFFFF.
     */
    public static int withAlpha(int color, float alphaValue) {
        final int alpha = Math.round(alphaValue);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }
    /**
     * Ids 0, 1, 27 and 28 give new moon, and 13 to 15 give full moon. From 2 to 12 a positive
     * valor gives waxing and any other valor gives waning; every remaining id inverts that, so id
     * 20 with valor 0.3 gives waning.
     */
    public static int getMoonPhaseResId(double valor, int idTiempoStatico) {
        int moonPhase;

        switch (idTiempoStatico) {
            case 0:
            case 1:
            case 27:
            case 28:
                moonPhase = R.string.luna_nueva;
                break;
            case 13:
            case 14:
            case 15:
                moonPhase = R.string.luna_llena;
                break;
            default:
                if (2 <= idTiempoStatico && idTiempoStatico < 13) {
                    // Waxing (Creciente)
                    moonPhase = (valor > 0) ? R.string.creciente : R.string.menguante;
                } else {
                    // Waning (Menguante)
                    moonPhase = (valor > 0) ? R.string.menguante : R.string.creciente;
                }
                break;
        }
        return moonPhase;
    }
}
