/*
 * Runs the cutting off the UI thread. cropBitmap opens one stream from the provider, then decodes
 * it subsampled, rotates it, cuts it and scales it. doInBackground hands the result to
 * WallpaperManager and records in WallpaperUtils whether the wallpaper scrolls. The handler is
 * told in onPreExecute and again in onPostExecute.
 */
package com.ralsadex.android.launcher.wallpaperpicker.common;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.ralsadex.android.launcher.compat.VersionTools;
import com.ralsadex.android.launcher.wallpaperpicker.WallpaperUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Cuts a rect out of an image, turns it by its EXIF rotation, scales it to the output size and
 * sets it as the wallpaper named by the execute() argument (WallpaperManager.FLAG_SYSTEM = 1,
 * FLAG_LOCK = 2). The crop rect is in the coordinates of the rotated image.
 */
public class CropAndSetWallpaperTask extends AsyncTask<Integer, Void, Boolean> {

    /** Told before the work starts and, on the UI thread, when it ends. */
    public interface CropStateHandler {
        /**
         * Called from onPreExecute, before doInBackground starts.
         */
        void beforeCrop();

        /**
         * Receives doInBackground's result from onPostExecute.
         */
        void run(boolean success);
    }

    private final InputStreamProvider mStreamProvider;
    private final Context mContext;
    private final RectF mCropBounds;
    private final int mRotation;
    private final int mOutWidth;
    private final int mOutHeight;
    private final CropStateHandler mHandler;

    public CropAndSetWallpaperTask(InputStreamProvider streamProvider, Context context,
            RectF cropBounds, int rotation, int outWidth, int outHeight,
            CropStateHandler handler) {
        mStreamProvider = streamProvider;
        // The application context keeps the background task from holding on to the activity.
        mContext = context.getApplicationContext();
        mCropBounds = cropBounds;
        mRotation = rotation;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
        mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        if (mHandler != null) {
            mHandler.beforeCrop();
        }
    }

    @Override
    protected Boolean doInBackground(Integer... which) {
        Bitmap bitmap = cropBitmap();
        if (bitmap == null) {
            return false;
        }
        try {
            WallpaperManager wm = WallpaperManager.getInstance(mContext);
            if (VersionTools.ATLEAST_NOUGAT) {
                // From Nougat the flag chooses the system or the lock wallpaper, and with no
                // argument the system one is set; the null hint uses the whole bitmap.
                wm.setBitmap(bitmap, null, true, which.length > 0 ? which[0] : WallpaperManager.FLAG_SYSTEM);
            } else {
                // Before Nougat there is a single wallpaper, so any flag is ignored.
                wm.setBitmap(bitmap);
            }
        } catch (IOException | RuntimeException e) {
            // IO and runtime failures alike report false, so the handler can react to it.
            return false;
        }
        Point real = new Point();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRealSize(real);
        // An output wider than the display's short side was cut wide to scroll; for example, 2160
        // out on a 1080×2340 display sets true, while 1080 sets false.
        WallpaperUtils.setScroll(mOutWidth > Math.min(real.x, real.y));
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mHandler != null) {
            mHandler.run(success);
        }
    }

    private Bitmap cropBitmap() {
        Bitmap full;
        try (InputStream in = mStreamProvider.newStream()) {
            // Decodes at the largest power-of-two reduction that still covers the output size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            float cropW = mCropBounds.width(), cropH = mCropBounds.height();
            // Doubles while half the crop still covers the output on both axes; for example, a
            // 4320×4680 crop to 1080×2340 goes to sample 2, then stops because 4680/4=1170 is
            // below 2340.
            while (cropW / (options.inSampleSize * 2) >= mOutWidth
                    && cropH / (options.inSampleSize * 2) >= mOutHeight) {
                options.inSampleSize *= 2;
            }
            full = BitmapFactory.decodeStream(in, null, options);
            if (full == null) {
                return null;
            }
            float sample = options.inSampleSize;
            // Rotation comes after decoding, because the crop rect is in rotated coordinates, and
            // the rotated bitmap keeps the sampled scale.
            if (mRotation != 0) {
                Matrix rotate = new Matrix();
                rotate.setRotate(mRotation);
                full = Bitmap.createBitmap(full, 0, 0, full.getWidth(), full.getHeight(), rotate, true);
            }
            // The crop rect shrinks by the same sample as the decode, so a left edge of 200 at
            // sample 2 becomes 100.
            Rect crop = new Rect(Math.round(mCropBounds.left / sample),
                    Math.round(mCropBounds.top / sample), Math.round(mCropBounds.right / sample),
                    Math.round(mCropBounds.bottom / sample));
            // Trims rounding overshoot to the bitmap; a rect that lies wholly outside it gives
            // null.
            if (!crop.intersect(0, 0, full.getWidth(), full.getHeight())) {
                return null;
            }
            Matrix scale = new Matrix();
            // Separate x and y factors stretch the crop to exactly the output size; for example, a
            // 2160×2340 crop to 1080×2340 scales x by 0.5 and y by 1.
            scale.setScale((float) mOutWidth / crop.width(), (float) mOutHeight / crop.height());
            return Bitmap.createBitmap(full, crop.left, crop.top, crop.width(), crop.height(),
                    scale, true);
        } catch (IOException e) {
            // A stream that fails to open or read gives null, which doInBackground turns into
            // false.
            return null;
        }
    }
}
