/*
 * Draws a vertical two-colour gradient over the view's whole area, with its opacity driven by a
 * progress value that setProgress stores and redraws for.
 */
package com.ralsadex.android.launcher.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ralsadex.android.launcher.R;

/**
 * The dark gradient drawn over the wallpaper behind the search page: progress 0 draws nothing,
 * 1 draws the whole gradient, and values between fade it in.
 */
public class GradientView extends View {

    private final Paint mPaint = new Paint();
    private float mProgress;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from y 0 to the new height, so it is rebuilt on every size change;
        // until the first layout the paint has no shader.
        mPaint.setShader(new LinearGradient(0, 0, 0, h, getContext().getColor(R.color.gradient_bg_top),
                getContext().getColor(R.color.gradient_bg_bottom), Shader.TileMode.CLAMP));
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero or negative progress draws nothing.
        if (mProgress > 0) {
            // Progress above 1 is clamped, so values from 1 up are fully opaque; for example, 0.5
            // gives round(127.5) = 128.
            mPaint.setAlpha(Math.round(255 * Math.min(mProgress, 1f)));
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }
    }
}
