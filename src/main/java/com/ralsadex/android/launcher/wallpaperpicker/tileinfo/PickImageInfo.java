/*
 * A click opens the system content picker. The activity passes the result to onImagePicked, which
 * stores the URI and then runs the base click with it. loadPreview and getStreamProvider both read
 * that URI and give null until a photo has been picked. getThumbnailOfLastPhoto is a separate
 * lookup of the newest image in the media store.
 */
package com.ralsadex.android.launcher.wallpaperpicker.tileinfo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralsadex.android.launcher.wallpaperpicker.WallpaperPickerActivity;
import com.ralsadex.android.launcher.wallpaperpicker.common.InputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * The "my photo" tile: a click opens the gallery, and the photo picked there is the wallpaper to
 * save.
 */
public class PickImageInfo extends WallpaperTileInfo {
    /**
     * The request code that the activity's onActivityResult matches before it passes the picked
     * URI here.
     */
    public static final int REQUEST_PICK_IMAGE = 5;
    private Uri mUri;

    @Override
    public void onClick(WallpaperPickerActivity a) {
        try {
            a.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                    REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            // With no app to pick images, nothing can be saved, so the Set button stays disabled.
            a.setWallpaperButtonEnabled(false);
        }
    }

    /** Takes the photo picked in the gallery and shows it in the preview. */
    public void onImagePicked(WallpaperPickerActivity a, Uri uri) {
        mUri = uri;
        // mUri is set before the base click so that loadPreview and getStreamProvider see the new
        // photo from then on.
        super.onClick(a);
    }

    @Override
    protected Drawable loadPreview(Context context) {
        InputStreamProvider provider = getStreamProvider(context);
        Point bounds = provider == null ? null : provider.getImageBounds();
        if (bounds == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample is the integer ratio of image width to screen width, at least 1; for example,
        // a 4000 wide photo on a 1080 screen gives 3, which BitmapFactory rounds down to 2.
        options.inSampleSize = Math.max(1,
                bounds.x / context.getResources().getDisplayMetrics().widthPixels);
        // A second stream is opened, because reading the bounds used up the first.
        try (InputStream in = provider.newStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected InputStreamProvider getStreamProvider(Context context) {
        return mUri == null ? null : InputStreamProvider.fromUri(context, mUri);
    }

    /** The thumbnail of the newest photo in the media store, or null without one or without the permission. */
    public static Bitmap getThumbnailOfLastPhoto(Context context) {
        // Rows are sorted newest first, so the first row is the latest photo, and only its id is
        // needed for the thumbnail lookup.
        try (Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (c != null && c.moveToFirst()) {
                return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        c.getLong(0), MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
        } catch (SecurityException e) {
            // no storage permission yet
        }
        // Reached when there is no cursor, the cursor has no rows, or the query was denied.
        return null;
    }
}
