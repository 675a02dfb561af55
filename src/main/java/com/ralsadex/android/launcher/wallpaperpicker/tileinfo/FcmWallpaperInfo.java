/*
 * Wraps one image file. The thumbnail and the preview decode it straight from its path, while the
 * stream provider reads it through a file URI so that the crop task can cut it.
 */
package com.ralsadex.android.launcher.wallpaperpicker.tileinfo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.ralsadex.android.launcher.wallpaperpicker.common.InputStreamProvider;

import java.io.File;

/**
 * A wallpaper that the carrier configuration puts on the device as an image file.
 */
public class FcmWallpaperInfo extends WallpaperTileInfo {
    private final File mFile;

    public FcmWallpaperInfo(File file) {
        mFile = file;
    }

    /** Shows the image, decoded at a reduction that still covers the view's width when small. */
    public void loadThumb(ImageView view, boolean small) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (small) {
            // The first decode reads only the size, so the sample can be chosen before the pixels
            // are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mFile.getPath(), options);
            options.inJustDecodeBounds = false;
            // A zero or negative layout width, such as WRAP_CONTENT or MATCH_PARENT, would keep
            // the loop's condition true forever, so it is raised to 1.
            int width = Math.max(1, view.getLayoutParams().width);
            // Doubles while half the width still covers the view; for example, a 1440 wide image
            // for a 300 wide view goes 1→2→4 and stops, since 1440/8=180 is below 300.
            while (options.outWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
        }
        view.setImageBitmap(BitmapFactory.decodeFile(mFile.getPath(), options));
    }

    @Override
    protected Drawable loadPreview(Context context) {
        return new BitmapDrawable(context.getResources(), mFile.getPath());
    }

    @Override
    protected InputStreamProvider getStreamProvider(Context context) {
        return InputStreamProvider.fromUri(context, Uri.fromFile(mFile));
    }
}
