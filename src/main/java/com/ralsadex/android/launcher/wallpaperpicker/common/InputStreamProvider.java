/*
 * Subclasses supply only newStream. getImageBounds and getRotationFromExif each open and close a
 * stream of their own, so every read starts at the image's first byte. The two factories wrap
 * either a drawable resource or a content URI.
 */
package com.ralsadex.android.launcher.wallpaperpicker.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;

import com.ralsadex.android.launcher.compat.VersionTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a fresh stream of one image each time it is asked, so the image can be read more than
 * once (bounds, orientation, pixels).
 */
public abstract class InputStreamProvider {

    public abstract InputStream newStream() throws IOException;

    /** The image's width and height, or null if it cannot be read. */
    public Point getImageBounds() {
        try (InputStream in = newStream()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is parsed; if the image cannot be read, outWidth is not above 0, and
            // null is returned.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth > 0 ? new Point(options.outWidth, options.outHeight) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The clockwise rotation in degrees that the image's EXIF orientation asks for. */
    public int getRotationFromExif(Context context) {
        // ExifInterface's stream constructor needs Nougat, so earlier versions report no rotation.
        if (!VersionTools.ATLEAST_NOUGAT) {
            return 0;
        }
        try (InputStream in = newStream()) {
            // Only the three plain rotations map to degrees; flipped or transposed orientations,
            // and a missing tag, all give 0.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static InputStreamProvider fromResource(final Resources res, final int resId) {
        return new InputStreamProvider() {
            @Override
            public InputStream newStream() {
                return res.openRawResource(resId);
            }
        };
    }

    public static InputStreamProvider fromUri(final Context context, final Uri uri) {
        return new InputStreamProvider() {
            @Override
            public InputStream newStream() throws IOException {
                InputStream in = context.getContentResolver().openInputStream(uri);
                // A content resolver can return null, and this turns that case into IOException,
                // so callers' IOException handling treats it as an unreadable image.
                if (in == null) {
                    throw new IOException("No stream for " + uri);
                }
                return in;
            }
        };
    }
}
