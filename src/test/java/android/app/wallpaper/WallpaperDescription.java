package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's WallpaperManager shadow names this class, which
 * android-all 15 lacks, so WallpaperManager.getInstance (the widget configuration screens'
 * preview backdrop) would fail to load without it.
 */
public final class WallpaperDescription {
}
