package com.ralsadex.android.launcher.gallery3d.common;

import android.graphics.RectF;

/**
 * Image geometry helpers.
 */
public class Utils {

    /**
     * The largest rect of the output's aspect ratio that fits in the input image: full height
     * when the image is wider than that ratio, else full width. It is vertically centred, and
     * horizontally at the left edge when leftAligned, else centred.
     */
    public static RectF getMaxCropRect(int inWidth, int inHeight, int outWidth, int outHeight,
            boolean leftAligned) {
        RectF crop = new RectF();
        float outRatio = (float) outWidth / outHeight;
        if ((float) inWidth / inHeight > outRatio) {
            crop.top = 0;
            crop.bottom = inHeight;
            float width = inHeight * outRatio;
            crop.left = leftAligned ? 0 : (inWidth - width) / 2;
            crop.right = crop.left + width;
        } else {
            crop.left = 0;
            crop.right = inWidth;
            float height = inWidth / outRatio;
            crop.top = (inHeight - height) / 2;
            crop.bottom = crop.top + height;
        }
        return crop;
    }
}
