/*
 * A CellLayout that a MirrorView can draw. It keeps a link to that mirror and invalidates it
 * whenever a child is added or removed, its content visibility changes, or the drag-out light
 * animation ends. drawMirror draws the layout itself with its background hidden. When its
 * shortcuts layer is hidden and a folder is open, the folder is drawn first, centred.
 */
package com.ralsadex.android.launcher.multiselect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.ralsadex.android.launcher.CellLayout;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.folder.Folder;

public class MirrorrableCellLayout extends CellLayout implements MirrorrableView {
    /**
     * This is set by MirrorView.setTargetMirrorrableView. While it is null, drawMirror and
     * refreshMirror do nothing.
     */
    private MirrorView mMirrorView;
    public MirrorrableCellLayout(Context context) {
	super(context);
    }

    public MirrorrableCellLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public MirrorrableCellLayout(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
    }

    public MirrorView getMirrorView() {
	return mMirrorView;
    }

    @Override
    public void setMirrorDisplayView(MirrorView mirrorView) {
	mMirrorView = mirrorView;
    }

    @Override
    public void drawMirror(Canvas canvas) {
	if(mMirrorView != null){
	    if (!isContentVisible()) {
		Folder folder = Folder.getOpen(Launcher.getLauncher(getContext()));
		if (null != folder && folder.isOpen()) {
		    folder.setMirrorDisplayView(mMirrorView);
		    // The folder is centred on the layout. A layout 1000 px wide with a 600 px folder
		    // gives px = 200.
		    int px = (getMeasuredWidth() - folder
			    .getMeasuredWidth()) / 2;
		    int py = (getMeasuredHeight() - folder
			    .getMeasuredHeight()) / 2;
		    canvas.save();
		    canvas.translate(px, py);
		    folder.drawMirror(canvas);
		    canvas.translate(-px, -py);
		    canvas.restore();
		}
	    }
	    // The background alpha is 0 during the draw so that only the content shows over the
	    // mirror's own background. Afterwards it is set to 1.0, not to any value it had before.
	    setBackgroundAlpha(0.0f);
	    draw(canvas);
	    setBackgroundAlpha(1.0f);
	}
    }

    protected void dispatchDraw(Canvas canvas) {
	super.dispatchDraw(canvas);

    }

    @Override
    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
    }

    @Override
    public void addView(View child) {
	super.addView(child);
	refreshMirror();
    }

    @Override
    public void removeView(View child) {
	super.removeView(child);
	refreshMirror();
    }

    public void refreshMirror() {
	// Only a visible mirror is invalidated.
	if (mMirrorView != null && mMirrorView.getVisibility() == View.VISIBLE) {
	    mMirrorView.invalidate();
	}
    }

    @Override
    public boolean isContentVisible() {
	// Only VISIBLE counts; INVISIBLE and GONE both mean the content is hidden, which makes
	// drawMirror look for an open folder.
	return getShortcutsAndWidgets().getVisibility() == VISIBLE;
    }

    public void changeContentVisibility(boolean visible) {
	// INVISIBLE hides the children but keeps their layout space.
	getShortcutsAndWidgets().setVisibility(visible ? VISIBLE : INVISIBLE);
	refreshMirror();
    }

    @Override
    public void setDropFromMirror(boolean b) {
    }

    @Override
    protected void onDragOutLightAnimationEnd() {
        super.onDragOutLightAnimationEnd();
        refreshMirror();
    }
}
