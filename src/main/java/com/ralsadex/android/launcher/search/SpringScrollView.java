/*
 * A ScrollView that reports each finger-down to an optional listener before handling the touch as
 * usual.
 */
package com.ralsadex.android.launcher.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scrolling results of the search page; tells its listener when a finger goes down on them.
 */
public class SpringScrollView extends ScrollView {

    public interface OnScrollPressListener {
        void onScrollPress();
    }

    private OnScrollPressListener mOnScrollPressListener;

    public SpringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollPressListener(OnScrollPressListener listener) {
        mOnScrollPressListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dispatch sees the down before any child or the scroll logic, so the listener fires even
        // when a child takes the touch; super still runs, so scrolling is unchanged.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mOnScrollPressListener != null) {
            mOnScrollPressListener.onScrollPress();
        }
        return super.dispatchTouchEvent(ev);
    }
}
