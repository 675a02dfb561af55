/*
 * A delete-bar style drop target that, while several icons are selected, turns the dragged apps
 * and shortcuts into one new folder on the workspace page now shown. onDrop looks for the first
 * free 1x1 cell on that page, creates the folder there, then turns each dragged item into a
 * shortcut and adds it to the folder. For each item that still has a view in a cell, it starts the
 * folder's create animation and takes that view off its page. If the page is full, no folder is
 * made, the workspace is told, and the drag views are removed. It then logs the arrangement to two
 * statistics services.
 */
package com.ralsadex.android.launcher.multiselect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.ButtonDropTarget;
import com.ralsadex.android.launcher.CellLayout;
import com.ralsadex.android.launcher.DragSource;
import com.ralsadex.android.launcher.DropTarget;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.ShortcutInfo;
import com.ralsadex.android.launcher.datahub.DataHub;
import com.ralsadex.android.launcher.datahub.DataHubManager;
import com.ralsadex.android.launcher.folder.FolderIcon;
import com.ralsadex.android.launcherfirebase.FireBase;
import com.ralsadex.android.launcherfirebase.FireBaseManager;

import java.util.List;

public class GroupDropTarget extends ButtonDropTarget {
    /**
     * Holds the folder being built only while onDrop runs; it is set back to null at the end, so
     * it is null between drops.
     */
    FolderIcon mCurrentFolder;

    public GroupDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupUi();
    }

    protected void setupUi() {
        setHoverColor(getResources().getColor(R.color.group_target_hover_tint));
        setDrawable(R.drawable.ic_group);
    }

    @Override
    protected boolean supportsDrop(DragSource source, ItemInfo info) {
        // Needs multi-select mode with at least two selected icons, and the dragged item must be
        // an app or a shortcut. With one selected icon this returns false, and other ItemInfo
        // kinds are refused.
        return mLauncher.isMultiSelectMode() && (mLauncher.getSelectedIcons().size() > 1)
                && (info instanceof AppInfo || info instanceof ShortcutInfo);
    }

    @Override
    public void completeDrop(DragObject d) {

    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public void onDrop(List<DragObject> dragObjects) {
        // The same page index picks the CellLayout child and looks up the screen id, so the
        // folder's cell and its stored screen agree.
        int curScreen = mLauncher.getCurrentWorkspaceScreen();
        CellLayout currentLayout = (CellLayout) mLauncher.getWorkspace().getChildAt(curScreen);
        long curScreenId = mLauncher.getWorkspace().getScreenIdForPageIndex(curScreen);

        // -201 marks the extra empty screen, which has to be committed before use
        if (curScreenId == -201L) {
            curScreenId = mLauncher.getWorkspace().commitExtraEmptyScreen();
        }

        int[] emptyCell = new int[2];
        // findCellForSpan writes the x and y of a free 1x1 cell into emptyCell, and returns false
        // when the page has none.
        if (!currentLayout.findCellForSpan(emptyCell, 1, 1)) {
            // No folder then: the icons go back to their cells when the drag ends.
            mLauncher.getWorkspace().onNoCellFound(currentLayout);
            for (DragObject dragObject : dragObjects) {
                dragObject.dragView.remove();
            }
            return;
        }
        // -100 is the desktop container
        mCurrentFolder = mLauncher.addFolder(currentLayout, -100L,
                curScreenId, emptyCell[0], emptyCell[1]);

        for (DragObject dragObject : dragObjects) {
            // An app from the all-apps list comes as an AppInfo, which is not a shortcut.
            ShortcutInfo si = dragObject.dragInfo instanceof AppInfo
                    ? ((AppInfo) dragObject.dragInfo).makeShortcut() : (ShortcutInfo) (dragObject.dragInfo);
            // Setting -1 clears the desktop cell the item had before it goes into the folder.
            si.cellX = -1;
            si.cellY = -1;
            dragObject.isTruelyAccepted = true;
            mCurrentFolder.addItem(si);

            // A null result means the item has no cell view in the drag list; then only its drag
            // view is removed, with no animation and no view removal.
            CellLayout.CellInfo dragInfo = mLauncher.getWorkspace().getCellInfoFromDragList(si);
            if (dragInfo != null) {
                Drawable[] drawable = ((TextView) dragInfo.cell).getCompoundDrawables();
                // getCompoundDrawables returns left, top, right, bottom, so index 1 is the icon
                // above the label. Its intrinsic width and the cell's measured width feed the
                // create animation, which gets the whole drag list on each call.
                int differX = drawable[1].getIntrinsicWidth();
                int mCreateIconWidth = dragInfo.cell.getMeasuredWidth();
                mCurrentFolder.performCreateAnimation(dragObjects, differX, mCreateIconWidth);

                CellLayout cellLayout = mLauncher.getWorkspace().getParentCellLayoutForView(dragInfo.cell);
                if (cellLayout != null) {
                    cellLayout.removeView(dragInfo.cell);
                }
            }
            dragObject.dragView.remove();
        }
        // Taking off a picked icon freed its cell, which the folder may have taken: the folder takes it again.
        currentLayout.onDropChild(mCurrentFolder);
        mCurrentFolder = null;

        //statistics
        FireBaseManager.getInstance(this.getContext()).log_arrange(FireBase.Arrange.QUICK_FOLDER);
        DataHubManager.getInstance(this.getContext()).log_arrange(DataHub.Arrange.QUICK_FOLDER);
    }
}
