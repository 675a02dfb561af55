/*
 * Stand-in for the launcher's native blur library (a JNI .so behind NativeHelper, which cannot be
 * had here): blurs the bitmap in place in Java, with three box-blur passes each way, which come
 * close to a Gaussian blur.
 */
package com.ralsadex.android.launcher.nativeblur;

import android.graphics.Bitmap;

public class NativeHelper {

    /** Blurs the bitmap in place; a larger radius blurs more. */
    public static void blurBitmap(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, radius / 2);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each pixel over 2r+1 neighbours along its row or column, repeating the edge pixels. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean rows) {
        int lines = rows ? h : w;
        int len = rows ? w : h;
        int step = rows ? 1 : w;
        int n = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = rows ? line * w : line;
            long[] sum = new long[4];
            for (int k = -r; k <= r; k++) {
                add(sum, src[start + clamp(k, len) * step], 1);
            }
            for (int i = 0; i < len; i++) {
                dst[start + i * step] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16
                        | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
                add(sum, src[start + clamp(i + r + 1, len) * step], 1);
                add(sum, src[start + clamp(i - r, len) * step], -1);
            }
        }
    }

    private static void add(long[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    private static int clamp(int i, int len) {
        return Math.max(0, Math.min(i, len - 1));
    }
}
