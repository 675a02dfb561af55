package com.ralsadex.android.launcher.dragndrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.ralsadex.android.launcher.BubbleTextView;
import com.ralsadex.android.launcher.DragSource;
import com.ralsadex.android.launcher.DropTarget;
import com.ralsadex.android.launcher.DropTarget.DragObject;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.Launcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a drag of one or more items: their pictures follow the finger in the DragLayer, the drop
 * target under the finger is told as the finger enters, moves over and leaves it, and on release
 * the target takes the drop or the items go back. Listeners hear when a drag starts and ends.
 */
public class DragController {

    /** Told when a drag starts and when it has ended (after the drop). */
    public interface DragListener {
        void onDragStart(List<DragObject> dragObjects, DragOptions options);

        void onDragEnd();
    }

    private final Launcher mLauncher;
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<>();
    private final ArrayList<DragListener> mListeners = new ArrayList<>();
    private final Rect mTmpRect = new Rect();
    /** The dragged items, null while nothing is dragged. */
    private List<DragObject> mDragObjects;
    private DropTarget mLastDropTarget;

    public DragController(Launcher launcher) {
        mLauncher = launcher;
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }

    public void addDragListener(DragListener l) {
        mListeners.add(l);
    }

    public void removeDragListener(DragListener l) {
        mListeners.remove(l);
    }

    public boolean isDragging() {
        return mDragObjects != null;
    }

    /**
     * Starts dragging the item views from the source; the finger is at (touchX, touchY) in the
     * DragLayer, over the last view. All pictures gather under the finger.
     */
    public void startDrag(List<View> views, DragSource source, int touchX, int touchY,
            DragOptions options) {
        DragLayer dragLayer = mLauncher.getDragLayer();
        View primary = views.get(views.size() - 1);
        dragLayer.getDescendantRectRelativeToSelf(primary, mTmpRect);
        int registrationX = touchX - mTmpRect.left;
        int registrationY = touchY - mTmpRect.top;
        AccessibilityManager am = mLauncher.getSystemService(AccessibilityManager.class);
        mDragObjects = new ArrayList<>();
        for (View v : views) {
            DragObject d = new DragObject();
            d.dragInfo = (ItemInfo) v.getTag();
            d.dragSource = source;
            Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            canvas.translate(-v.getScrollX(), -v.getScrollY());
            v.draw(canvas);
            Rect region = null;
            if (v instanceof BubbleTextView) {
                region = new Rect();
                ((BubbleTextView) v).getIconBounds(region);
            }
            d.dragView = new DragView(mLauncher, b, registrationX, registrationY, region, 1f);
            d.dragView.show(touchX, touchY);
            if (am != null && am.isEnabled()) {
                d.stateAnnouncer = new DragViewStateAnnouncer(dragLayer);
            }
            mDragObjects.add(d);
        }
        for (DragListener l : new ArrayList<>(mListeners)) {
            l.onDragStart(mDragObjects, options);
        }
        handleMoveEvent(touchX, touchY);
    }

    /** Takes the DragLayer's touches while a drag runs. */
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handleMoveEvent(x, y);
                drop();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    private void handleMoveEvent(int x, int y) {
        for (DragObject d : mDragObjects) {
            d.x = x;
            d.y = y;
            d.dragView.move(x, y);
        }
        DropTarget target = findDropTarget(x, y);
        if (target != mLastDropTarget) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObjects);
            }
            if (target != null) {
                target.onDragEnter(mDragObjects);
            }
            mLastDropTarget = target;
        }
        if (target != null) {
            target.onDragOver(mDragObjects);
        }
    }

    /** The last added enabled target, shown on screen, whose area holds the point. */
    private DropTarget findDropTarget(int x, int y) {
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            if (!target.isDropEnabled() || (target instanceof View && !((View) target).isShown())) {
                continue;
            }
            target.getHitRectRelativeToDragLayer(mTmpRect);
            if (mTmpRect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    /** The target under the finger takes the items if it accepts them; else their pictures go. */
    private void drop() {
        DropTarget target = mLastDropTarget;
        boolean accepted = false;
        if (target != null) {
            target.onDragExit(mDragObjects);
            if (target.acceptDrop(mDragObjects)) {
                target.onDrop(mDragObjects);
                for (DragObject d : mDragObjects) {
                    target.completeDrop(d);
                }
                accepted = true;
            }
        }
        if (!accepted) {
            removeDragViews();
        }
        endDrag();
    }

    public void cancelDrag() {
        if (!isDragging()) {
            return;
        }
        for (DragObject d : mDragObjects) {
            d.cancelled = true;
        }
        if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragObjects);
        }
        removeDragViews();
        endDrag();
    }

    private void removeDragViews() {
        for (DragObject d : mDragObjects) {
            d.dragView.remove();
        }
    }

    private void endDrag() {
        mDragObjects = null;
        mLastDropTarget = null;
        for (DragListener l : new ArrayList<>(mListeners)) {
            l.onDragEnd();
        }
    }
}
