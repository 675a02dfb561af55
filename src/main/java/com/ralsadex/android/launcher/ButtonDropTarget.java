/*
 * Offers a drop button whose subclasses decide, through supportsDrop, which dragged items it
 * takes. As a drag listener, onDragStart checks the item under the finger once, then shows or
 * hides the button and sets the flag that isDropEnabled reports. onDragEnd clears that flag.
 * Entering and leaving the button switch the label between the hover colour and the colours saved
 * after inflation, and acceptDrop repeats the same check when the items are let go.
 */
package com.ralsadex.android.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralsadex.android.launcher.dragndrop.DragController;
import com.ralsadex.android.launcher.dragndrop.DragOptions;

import java.util.List;

/**
 * A labelled button in the drop-target bar that dragged items can be dropped on. It shows only
 * during drags of items that it supports, and takes the hover colour while the finger is over it.
 */
public abstract class ButtonDropTarget extends TextView implements DropTarget, DragController.DragListener {

    protected final Launcher mLauncher;
    private int mHoverColor;
    private ColorStateList mOriginalTextColor;
    private boolean mActive;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Saved after inflation so that onDragExit can restore the label colours from the layout,
        // including state-dependent ones, after a hover.
        mOriginalTextColor = getTextColors();
    }

    public void setHoverColor(int hoverColor) {
        mHoverColor = hoverColor;
    }

    public void setDrawable(int resId) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /** Whether the item, dragged from the source, may be dropped here. */
    protected abstract boolean supportsDrop(DragSource source, ItemInfo info);

    private boolean supportsDrop(List<DragObject> dragObjects) {
        // Only the last object, the item under the finger, decides; the other items of a
        // multi-item drag are not checked. The list must hold at least one object.
        DragObject d = dragObjects.get(dragObjects.size() - 1);
        return supportsDrop(d.dragSource, d.dragInfo);
    }

    @Override
    public void onDragStart(List<DragObject> dragObjects, DragOptions options) {
        mActive = supportsDrop(dragObjects);
        // GONE rather than INVISIBLE lets the bar's other buttons take up the space; onDragEnd
        // leaves the visibility as it is.
        setVisibility(mActive ? VISIBLE : GONE);
    }

    @Override
    public void onDragEnd() {
        mActive = false;
    }

    @Override
    public boolean isDropEnabled() {
        return mActive;
    }

    @Override
    public void onDragEnter(List<DragObject> dragObjects) {
        setTextColor(mHoverColor);
    }

    @Override
    public void onDragOver(List<DragObject> dragObjects) {
    }

    @Override
    public void onDragExit(List<DragObject> dragObjects) {
        setTextColor(mOriginalTextColor);
    }

    @Override
    public boolean acceptDrop(List<DragObject> dragObjects) {
        return supportsDrop(dragObjects);
    }

    @Override
    public void prepareAccessibilityDrop() {
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // Converts this button's bounds into DragLayer coordinates, the space that the drag
        // objects' x and y use.
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }
}
