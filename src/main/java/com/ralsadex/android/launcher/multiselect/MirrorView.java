/*
 * A view that draws a scaled-down copy of a MirrorrableView, which must be a CellLayout, over a
 * scalable background, and maps cells into its own pixels. setTargetMirrorrableView links the two
 * views both ways and records the grid size. Measuring then derives the mirror size, cell size and
 * centring offsets, so it must follow that call. onDraw draws the target at a smaller content
 * scale inside those bounds. findNearestVacantArea turns mirror pixels back into target pixels
 * before it asks the target.
 */
package com.ralsadex.android.launcher.multiselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralsadex.android.launcher.CellLayout;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;

public class MirrorView extends View {
    /**
     * The level of a ScaleDrawable runs from 0 to 10000; the two constants mark the range 9500 to
     * 10000 on that scale.
     */
    private final ScaleDrawable mBackground;
    public static final int BG_Level_Min = 9500;
    public static final int BG_Level_Max = 10000;

    private MirrorrableView mTargetView;
    private float mScale;
    /**
     * The content scale is 88% of the mirror scale, so the content sits inside the background with
     * a margin. For example, a scale of 0.5 gives 0.44.
     */
    private float mMirrorContentScale;
    private int mMirroCellWidth;
    private int mMirroCellHeight;

    private int mMirrorCountX;
    private int mMirrorCountY;

    /**
     * These offsets centre the smaller content. For a target 1000 px wide at scale 0.5: 1000 ×
     * (0.5 − 0.44) / 2 = 30 px.
     */
    private int mMirrorContentTranslatX;
    private int mMirrorContentTranslatY;

    /**
     * The filter clears dithering and sets anti-aliasing on every paint used while the target
     * draws its mirror.
     */
    static final DrawFilter PAINT_FLAGS_DRAW_FILTER = new PaintFlagsDrawFilter(
	    Paint.DITHER_FLAG, Paint.ANTI_ALIAS_FLAG);

    public MirrorrableView getTargetView() {
	return mTargetView;
    }

    public void setTargetMirrorrableView(float scale,
	    MirrorrableView targetView) {
	mScale = scale;
	mMirrorContentScale = scale * 0.88f;
	mTargetView = targetView;
	if (mTargetView != null) {
	    mTargetView.setMirrorDisplayView(this);
	    // The cast means a target that is not a CellLayout throws ClassCastException here.
	    mMirrorCountX = ((CellLayout) mTargetView).getCountX();
	    mMirrorCountY = ((CellLayout) mTargetView).getCountY();
	}
	invalidate();
    }

    public MirrorView(Context context) {
	this(context, null);
    }

    public MirrorView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public MirrorView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	mBackground = (ScaleDrawable) context.getDrawable(R.drawable.workspace_mirror_item_bg_scale);
    }

    public void setBackgroundDrawableLevel(int level) {
	mBackground.setLevel(level);
	invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	if (mTargetView != null) {
	    int widthSize = (int) (mTargetView.getMeasuredWidth() * mScale);
	    int heightSize = (int) (mTargetView.getMeasuredHeight() * mScale);

	    // This uses integer division. A 1000 px target at scale 0.5 gives 500 px, and 4 columns
	    // give 125 px per cell.
	    mMirroCellWidth = widthSize / mMirrorCountX;
	    mMirroCellHeight = heightSize / mMirrorCountY;

	    setMeasuredDimension(widthSize, heightSize);

	    // Below Nougat, the drawable wrapped by the ScaleDrawable is set directly in place of the
	    // ScaleDrawable.
	    if(Utilities.ATLEAST_NOUGAT){
		setBackground(mBackground);
	    }else{
		setBackground(mBackground.getDrawable());
	    }

	    mMirrorContentTranslatX = (int) (mTargetView.getMeasuredWidth()
		    * (mScale - mMirrorContentScale)) / 2;

	    mMirrorContentTranslatY = (int) (mTargetView.getMeasuredHeight()
		    * (mScale - mMirrorContentScale)) / 2;
	}
    }

    @Override
    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	if (mTargetView != null) {
	    canvas.save();
	    float scale = mMirrorContentScale;
	    // The canvas is first moved, then scaled, so the offsets are in mirror pixels and not in
	    // scaled units.
	    canvas.translate(mMirrorContentTranslatX, mMirrorContentTranslatY);
	    canvas.scale(scale, scale);
	    canvas.setDrawFilter(PAINT_FLAGS_DRAW_FILTER);
	    mTargetView.drawMirror(canvas);
	    float s = 1f / scale;
	    canvas.scale(s, s);
	    canvas.translate(-mMirrorContentTranslatX, -mMirrorContentTranslatY);
	    canvas.restore();
	}
    }

    public int[] findNearestVacantArea(int pX, int pY, int minSpanX,
	    int minSpanY, int spanX, int spanY, int[] vacantCell,
	    int[] mEmptyCell) {
	// Dividing by the mirror scale turns mirror pixels into target pixels; at scale 0.5, 100
	// becomes 200. These pixels are used only when no free span is found.
	pX = (int) (pX / mScale);
	pY = (int) (pY / mScale);

	if (mTargetView.findCellForSpan(vacantCell, spanX, spanY)) {
	    return vacantCell;
	} else {
	    // spanX and spanY are passed as the minimum spans as well.
	    return mTargetView.findNearestVacantAreaForMirror(pX, pY, spanX,
		    spanY, spanX, spanY, vacantCell, mEmptyCell);
	}
    }

    public void cellToRect(int cellX, int cellY, int cellHSpan, int cellVSpan,
	    Rect r) {
	final int cellWidth = mMirroCellWidth;
	final int cellHeight = mMirroCellHeight;

	int left = getPaddingLeft() + cellX * cellWidth;
	int top = getPaddingTop() + cellY * cellHeight;

	int right = left + cellHSpan * cellWidth;
	int bottom = top + cellVSpan * cellHeight;

	r.set(left, top, right, bottom);
    }
    public int getUnusedHorizontalSpace() {
	// This is the width left over from the integer division of cell width. A 502 px view with no
	// padding and 4 columns of 125 px leaves 2.
	return getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - mMirrorCountX * mMirroCellWidth;
    }
}
