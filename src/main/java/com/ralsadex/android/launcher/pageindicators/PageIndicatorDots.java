/*
 * Reads the page count and current page from the workspace on each draw and centres one row of
 * equal dots in the view; updateColor changes the paint and redraws.
 */
package com.ralsadex.android.launcher.pageindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.Workspace;

/**
 * Page dots drawn in one colour, a dot per home screen page, the current one opaque.
 */
public class PageIndicatorDots extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Workspace workspace = Launcher.getLauncher(getContext()).getWorkspace();
        int count = workspace.getChildCount();
        // The radius is a quarter of the height and centres are 4r apart, so count dots span
        // (4·count−2)·r; height 8 and 3 pages give r 2, width 20 and centres at left+2, left+10
        // and left+18.
        float r = getHeight() / 4f;
        float left = (getWidth() - (count * 4 - 2) * r) / 2;
        int color = mPaint.getColor();
        for (int i = 0; i < count; i++) {
            mPaint.setAlpha(i == workspace.getCurrentPage() ? 255 : 128);
            canvas.drawCircle(left + r + i * 4 * r, getHeight() / 2f, r, mPaint);
        }
        mPaint.setColor(color);
    }
}
