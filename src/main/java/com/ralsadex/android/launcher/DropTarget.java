package com.ralsadex.android.launcher;

import android.graphics.Rect;

import com.ralsadex.android.launcher.dragndrop.DragView;
import com.ralsadex.android.launcher.dragndrop.DragViewStateAnnouncer;

import java.util.List;

/**
 * A place that dragged items can be dropped on. A drag carries one or more items (the icons picked
 * in multi-select mode), so each callback gets the drag objects of all of them; the last one is
 * the item under the finger.
 */
public interface DropTarget {

    /** One dragged item: where the finger is, what is dragged, from where, and its drag view. */
    class DragObject {
        /** The finger, in the DragLayer's coordinates. */
        public int x;
        public int y;
        /** The drag ended without a drop. */
        public boolean cancelled;
        /** The drop target placed the item. */
        public boolean isTruelyAccepted;
        public ItemInfo dragInfo;
        public DragSource dragSource;
        public DragView dragView;
        /** Tells accessibility services how the drop ended. */
        public DragViewStateAnnouncer stateAnnouncer;

        /** The centre of the drag view in the DragLayer's coordinates, into recycle if given. */
        public float[] getVisualCenter(float[] recycle) {
            float[] res = recycle == null ? new float[2] : recycle;
            res[0] = dragView.getLeft() + dragView.getTranslationX() + dragView.getWidth() / 2f;
            res[1] = dragView.getTop() + dragView.getTranslationY() + dragView.getHeight() / 2f;
            return res;
        }
    }

    /** Whether the target takes drops now; the drag controller skips it otherwise. */
    boolean isDropEnabled();

    void onDrop(List<DragObject> dragObjects);

    void onDragEnter(List<DragObject> dragObjects);

    void onDragOver(List<DragObject> dragObjects);

    void onDragExit(List<DragObject> dragObjects);

    /** Asked when the items are let go over the target; false sends them back. */
    boolean acceptDrop(List<DragObject> dragObjects);

    /** Before a drop made with accessibility actions rather than a finger. */
    void prepareAccessibilityDrop();

    /** The area that takes the drop, in the DragLayer's coordinates. */
    void getHitRectRelativeToDragLayer(Rect outRect);

    /** After onDrop, once for each dropped item. */
    default void completeDrop(DragObject d) {
    }

    /** Which kind of target this is; 0 for one of no particular kind. */
    default int getType() {
        return 0;
    }
}
