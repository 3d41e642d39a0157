package android.app.wallpaper;

/**
 * Host fix, not the app's: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which
 * android-all 15 lacks, so WallpaperManager fails to load without it.
 */
public final class WallpaperDescription {
}
