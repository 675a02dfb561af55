/*
 * Test-only: an empty class of this Android 16 name. Robolectric 4.18.1's ShadowWallpaperManager
 * names it in method signatures, so on SDK 35 WallpaperManager fails to load without it (the same
 * fault as robolectric issue 11520, which an SDK 36 compile jar would hide).
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
