package com.ralsadex.android.launcher.dynamicui;

/**
 * Colours taken from the wallpaper for the launcher's views. This launcher reads the wallpaper's
 * colour hints through {@link WallpaperColorInfo}, so the colours themselves are not kept here.
 */
public class ExtractedColors {
}
