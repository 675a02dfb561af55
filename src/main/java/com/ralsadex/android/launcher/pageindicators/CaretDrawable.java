/*
 * Draws an upward chevron as two stroked line segments scaled to whatever bounds it is given, with
 * a fixed 24dp intrinsic size for layouts that ask. The Paint and Path are kept and the path is
 * rebuilt on every draw, so a change of bounds needs no extra call.
 */
package com.ralsadex.android.launcher.pageindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An upward caret (a chevron line), the handle that opens all apps.
 */
public class CaretDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mSize;

    /**
     * Sizes in dp become pixels through the screen density; at density 2 the caret is 48px square
     * with a 4px white stroke.
     */
    public CaretDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mSize = (int) (24 * density);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        mPath.reset();
        // For bounds 0,0,48,48 the points are (12,28.8), (24,19.2) and (36,28.8): the tip sits at
        // 40% of the height, the two ends at 60%.
        mPath.moveTo(b.left + b.width() * 0.25f, b.top + b.height() * 0.6f);
        mPath.lineTo(b.exactCenterX(), b.top + b.height() * 0.4f);
        mPath.lineTo(b.right - b.width() * 0.25f, b.top + b.height() * 0.6f);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
