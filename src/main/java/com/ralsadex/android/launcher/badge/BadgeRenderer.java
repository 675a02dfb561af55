package com.ralsadex.android.launcher.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralsadex.android.launcher.R;

/**
 * Draws the badge dot at the top right corner of an icon; its size follows the icon size.
 */
public class BadgeRenderer {

    /** The dot's diameter as a share of the icon size. */
    private static final float SIZE_PERCENTAGE = 0.25f;

    private final int mDotSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeRenderer(Context context, int iconSizePx) {
        mDotSize = (int) (SIZE_PERCENTAGE * iconSizePx);
        mPaint.setColor(context.getColor(R.color.badge_color));
    }

    /** Draws the dot inside the icon's bounds, touching its top and right edges. */
    public void draw(Canvas canvas, Rect iconBounds) {
        float radius = mDotSize / 2f;
        canvas.drawCircle(iconBounds.right - radius, iconBounds.top + radius, radius, mPaint);
    }
}
