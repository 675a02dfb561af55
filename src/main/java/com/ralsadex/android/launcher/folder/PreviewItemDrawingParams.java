package com.ralsadex.android.launcher.folder;

/**
 * Where a folder icon's preview draws one item: its offset from the preview's top left, its scale
 * against the icon size, and the alpha of a shade over it.
 */
public class PreviewItemDrawingParams {
    public float transX;
    public float transY;
    public float scale;
    public float overlayAlpha;
}
