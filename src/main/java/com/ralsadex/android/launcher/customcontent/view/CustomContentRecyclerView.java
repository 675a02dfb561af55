package com.ralsadex.android.launcher.customcontent.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The vertical card lists of the custom content page and of the card editor; the layouts give
 * their layout manager.
 */
public class CustomContentRecyclerView extends RecyclerView {

    public CustomContentRecyclerView(Context context) {
        this(context, null);
    }

    public CustomContentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
