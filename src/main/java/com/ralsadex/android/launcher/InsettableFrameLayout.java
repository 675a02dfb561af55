package com.ralsadex.android.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame layout that keeps its children clear of the system bars: the insets it is given are
 * added to its children's margins.
 */
public class InsettableFrameLayout extends FrameLayout {

    protected Rect mInsets = new Rect();

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves the child's margins by the change from the old insets to the new ones. */
    public void setFrameLayoutChildInsets(View child, Rect newInsets, Rect oldInsets) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.leftMargin += newInsets.left - oldInsets.left;
        lp.topMargin += newInsets.top - oldInsets.top;
        lp.rightMargin += newInsets.right - oldInsets.right;
        lp.bottomMargin += newInsets.bottom - oldInsets.bottom;
        child.setLayoutParams(lp);
    }

    public void setInsets(Rect insets) {
        for (int i = 0; i < getChildCount(); i++) {
            setFrameLayoutChildInsets(getChildAt(i), insets, mInsets);
        }
        mInsets.set(insets);
    }
}
