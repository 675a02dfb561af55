/*
 * Draws a selection indicator over a corner of the icon while selectable mode is on, and mirrors
 * the selected flag into an ItemInfo tag. enterSelectableMode switches the mode, passes it to
 * forceHideBadge and redraws, and setSelected also redraws, so the next onDraw paints the parent
 * content and then the selector. The selector drawable is loaded on first use, then sized from the
 * icon size and placed against the icon bounds on every draw.
 */
package com.ralsadex.android.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.views.DoubleShadowBubbleTextView;

public class SelectableBubbleTextView extends DoubleShadowBubbleTextView {

    private boolean isSelectable = false;
    private Rect mTempIconBounds = new Rect();
    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    Drawable selectorDrawable = null;

    boolean isDrawOnMirror = false;

    public SelectableBubbleTextView(Context context) {
        super(context);
    }

    public SelectableBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableBubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Acts only when the mode actually changes, so repeated calls with the same value neither call
     * forceHideBadge nor redraw.
     */
    public void enterSelectableMode(boolean isSelectable) {
        if (this.isSelectable != isSelectable) {
            this.isSelectable = isSelectable;
            forceHideBadge(this.isSelectable);
            invalidate();
        }
    }

    @Override
    public void setSelected(boolean flag) {
        super.setSelected(flag);
        // Other kinds of tag are left untouched; only an ItemInfo tag gets the flag.
        if (getTag() != null && (getTag() instanceof ItemInfo)) {
            ((ItemInfo) getTag()).isSelected = flag;
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While isDrawOnMirror is set, only the parent's content is drawn.
        if (!isDrawOnMirror) {
            drawSelectorIfNeccesary(canvas);
        }
    }

    protected void drawSelectorIfNeccesary(Canvas canvas) {
        if (isSelectable) {
            // Loaded once and reused by later draws.
            if (selectorDrawable == null) {
                Context context = getContext();
                selectorDrawable = context.getDrawable(R.drawable.app_icon_selector);
            }

            // The selector is sized from the icon, truncated to int; an icon size of 108 gives 108
            // / 2.7 = 40 pixels square.
            int selectorDrawableRealSize = (int) (getIconSize() / 2.7f);
            selectorDrawable.setBounds(0, 0, selectorDrawableRealSize, selectorDrawableRealSize);
            selectorDrawable.setState(getDrawableState());

            // mTempIconBounds is reused across draws so each frame avoids allocating a Rect.
            getIconBounds(mTempIconBounds);

            int scrollX = getScrollX();
            int scrollY = getScrollY();
            // Shifts by the scroll offset so the positions below are in view coordinates; the
            // shift is undone at the end.
            canvas.translate(scrollX, scrollY);

            int x;
            if (isRtl) {
                // In RTL the selector sticks out 2/5 of its width past the icon's left edge; with
                // width 40 that is left - 16.
                x = mTempIconBounds.left - selectorDrawable.getBounds().width() * 2 / 5;
            } else {
                // In LTR it overlaps the icon's right edge by 3/5 of its width, sticking out 2/5;
                // with width 40, x = right - 24.
                x = mTempIconBounds.right - selectorDrawable.getBounds().width() * 3 / 5;
            }

            // With height 40, an icon top of 15 is below half the height, so y stays 0; a top of
            // 30 gives 30 - 8 = 22.
            int y = 0;
            int selectorTop = mTempIconBounds.top - selectorDrawable.getBounds().height() * 1 / 5;
            // Keep the selector at the top edge when the icon sits too close to it
            if (mTempIconBounds.top >= selectorDrawable.getBounds().height() / 2) {
                y = selectorTop;
            }
            if (isRtl) {
                // If fewer than 2/5 of the selector width is free left of the icon, x would be
                // negative, so it aligns with the icon's left edge.
                if (mTempIconBounds.left < selectorDrawable.getBounds().width() * 2 / 5) {
                    x = mTempIconBounds.left;
                }
            } else if (getWidth() - mTempIconBounds.right < selectorDrawable.getBounds().width() * 2 / 5) {
                // With view width 100, icon right 90 and selector width 40, the free space is 10 <
                // 16, so x = 60.
                x = getWidth() - selectorDrawable.getBounds().width();
            }

            // Enables bitmap filtering and anti-aliasing for the selector drawn below.
            canvas.setDrawFilter(drawFilter);
            canvas.translate(x, y);
            selectorDrawable.draw(canvas);
            // Translations are undone in reverse order, returning the canvas to its state before
            // this method.
            canvas.translate(-x, -y);
            canvas.translate(-scrollX, -scrollY);
        }
    }
}
