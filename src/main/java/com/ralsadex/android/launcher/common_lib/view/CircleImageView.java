/*
 * Draws its background colour, the image and an optional layer drawable, in that order. When crop
 * is on, all three are clipped to the largest circle centred in the view. Each setter invalidates,
 * so a change shows on the next draw.
 */
package com.ralsadex.android.launcher.common_lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to a circle when crop is on, filled with a colour, with an optional drawable (such
 * as a default avatar) drawn on top of it.
 */
public class CircleImageView extends ImageView {
    private final Path mClip = new Path();
    private boolean mCrop;
    private Drawable mLayer;
    private int mColor;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCrop(boolean crop) {
        mCrop = crop;
        invalidate();
    }

    public void setLayer(Drawable layer) {
        mLayer = layer;
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving before the clip and restoring to this count at the end keeps the circle clip from
        // reaching whatever the canvas draws after this view.
        int saveCount = canvas.save();
        if (mCrop) {
            mClip.reset();
            // The radius is half the shorter side: a 200×100 view gets a circle of radius 50
            // centred at (100, 50).
            mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                    Path.Direction.CW);
            canvas.clipPath(mClip);
        }
        // Drawn under the clip, so with crop on the colour fills only the circle and the corners
        // stay clear.
        canvas.drawColor(mColor);
        super.onDraw(canvas);
        if (mLayer != null) {
            // The layer fills the padded content area, so padding insets it the same way as the
            // image.
            mLayer.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            mLayer.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }
}
