package com.ralsadex.android.launcher.customcontent.edit;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ralsadex.android.launcher.InsettableFrameLayout;

/**
 * Frame layout that passes window insets on to its children. mInsets holds the insets last
 * applied.
 */
public class CustomEditContainer extends InsettableFrameLayout {
    protected Rect mInsets = new Rect();

    public CustomEditContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public CustomEditContainer(Context context) {
        this(context, null);
    }

    @Override
    public void setInsets(Rect insets) {
        if (insets.equals(mInsets)) {
            // If the insets haven't changed, this is a no-op.
            return;
        }
        // Apply the new insets to every child, relative to the previous ones.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            setFrameLayoutChildInsets(getChildAt(i), insets, mInsets);
        }
        // Stored only after the loop, because each child is adjusted relative to the previous
        // insets.
        mInsets.set(insets);
    }
}
