package com.ralsadex.android.launcher.wallpaperpicker;

/**
 * Switches the wallpaper preview between the home screen and the lock screen.
 */
public interface WallpaperPreviewChanger {

    void doLockScreenPreview();

    void doHomeScreenPreview();
}
