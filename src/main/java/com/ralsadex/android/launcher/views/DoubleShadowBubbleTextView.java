package com.ralsadex.android.launcher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Region;
import android.util.AttributeSet;

import com.ralsadex.android.launcher.BubbleTextView;

/**
 * An icon whose label has two shadows, so that it reads on light and dark wallpapers alike: a
 * wide soft one around the text and a short sharp one below it. The icon is drawn once; the second
 * pass draws the label area only.
 */
public class DoubleShadowBubbleTextView extends BubbleTextView {

    private static final float AMBIENT_SHADOW_RADIUS = 4f;
    private static final int AMBIENT_SHADOW_COLOR = 0x33000000;
    private static final float KEY_SHADOW_RADIUS = 1f;
    private static final float KEY_SHADOW_OFFSET = 1f;
    private static final int KEY_SHADOW_COLOR = 0x66000000;

    public DoubleShadowBubbleTextView(Context context) {
        this(context, null);
    }

    public DoubleShadowBubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleShadowBubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setShadowLayer(AMBIENT_SHADOW_RADIUS, 0, 0, AMBIENT_SHADOW_COLOR);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // No shadows on a label that is transparent or hidden.
        if (getText().length() == 0 || Color.alpha(getCurrentTextColor()) == 0) {
            getPaint().clearShadowLayer();
            super.onDraw(canvas);
            return;
        }
        getPaint().setShadowLayer(AMBIENT_SHADOW_RADIUS, 0, 0, AMBIENT_SHADOW_COLOR);
        super.onDraw(canvas);
        canvas.save();
        // The label lies below the icon and its padding.
        canvas.clipRect(getScrollX(), getScrollY() + getExtendedPaddingTop(),
                getScrollX() + getWidth(), getScrollY() + getHeight(), Region.Op.INTERSECT);
        getPaint().setShadowLayer(KEY_SHADOW_RADIUS, 0, KEY_SHADOW_OFFSET, KEY_SHADOW_COLOR);
        super.onDraw(canvas);
        canvas.restore();
    }
}
