package com.ralsadex.android.launcher;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralsadex.android.launcher.dragndrop.DragController;
import com.ralsadex.android.launcher.dragndrop.DragOptions;

import java.util.List;

/**
 * The bar of drop targets: along the top of the screen, or down the left side in the vertical bar
 * layout, sized by the DeviceProfile. It shows during drags, with the targets that take the items.
 */
public class DropTargetBar extends LinearLayout implements DragController.DragListener {

    public DropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Places the bar for the profile's size inside the insets. */
    public void reLayout(Rect insets) {
        DeviceProfile grid = Launcher.getLauncher(getContext()).getDeviceProfile();
        Point size = grid.getDropTargetBarDimens();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.width = size.x;
        lp.height = size.y;
        if (grid.isVerticalBarLayout()) {
            setOrientation(VERTICAL);
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            lp.leftMargin = insets.left;
            lp.topMargin = 0;
        } else {
            setOrientation(HORIZONTAL);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.leftMargin = 0;
            lp.topMargin = insets.top;
        }
        setLayoutParams(lp);
    }

    /** Hands the bar and its drop-target buttons to the drag controller. */
    public void setup(DragController dragController) {
        dragController.addDragListener(this);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ButtonDropTarget) {
                ButtonDropTarget target = (ButtonDropTarget) getChildAt(i);
                dragController.addDragListener(target);
                dragController.addDropTarget(target);
            }
        }
    }

    @Override
    public void onDragStart(List<DropTarget.DragObject> dragObjects, DragOptions options) {
        setVisibility(VISIBLE);
    }

    @Override
    public void onDragEnd() {
        setVisibility(INVISIBLE);
    }
}
