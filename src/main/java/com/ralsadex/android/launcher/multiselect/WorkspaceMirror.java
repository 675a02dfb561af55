/*
 * Shows each workspace screen as a scaled-down MirrorView in a horizontally scrolling strip, and
 * lets dragged items be dropped onto a screen through its miniature. The shared state is
 * mMirrorMap, which maps each mirrored workspace screen to its mirror: screen inserts and removals
 * update it, hit tests search it, and measuring uses its first entry to size the strip. While a
 * drag hovers, onDragEnter and onDragOver pick the mirror under the touch and store its screen in
 * mDropToLayout and a vacant cell in mTargetCell; an alarm can then scroll the strip and switch
 * the workspace to that screen. onDrop places every dragged item, moves the ones that do not fit
 * onto later or newly created screens, and animates the drag view into the mirror.
 * setTargetWorkspace must run before anything else, because the other methods read the workspace
 * and launcher it stores.
 */
package com.ralsadex.android.launcher.multiselect;

import android.animation.LayoutTransition;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.android.launcher.Alarm;
import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.CellLayout;
import com.ralsadex.android.launcher.DeviceProfile;
import com.ralsadex.android.launcher.DropTarget;
import com.ralsadex.android.launcher.Insettable;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherSettings;
import com.ralsadex.android.launcher.OnAlarmListener;
import com.ralsadex.android.launcher.PagedView;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.ShortcutInfo;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.Workspace;
import com.ralsadex.android.launcher.common_lib.LogUtils;
import com.ralsadex.android.launcher.dragndrop.DragController;
import com.ralsadex.android.launcher.dragndrop.DragOptions;
import com.ralsadex.android.launcher.dragndrop.DragView;
import com.ralsadex.android.launcher.folder.Folder;
import com.ralsadex.android.launcher.folder.FolderIcon;
import com.ralsadex.android.launcher.widget.PendingAddShortcutInfo;
import com.ralsadex.android.launcher.widget.SelectableBubbleTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A paged strip that is also a drop target and drag listener; it handles clicks and long presses
 * on its mirrors, selection changes from the launcher, the snap alarm, and window insets.
 */
public class WorkspaceMirror extends PagedView implements DropTarget, DragController.DragListener
        , View.OnLongClickListener, View.OnClickListener, Launcher.SelectedIconChangedListener
        , OnAlarmListener, Insettable {
    /**
     * Always true, so onDrop and onReallyDrop log every call.
     */
    private static final boolean DEBUG = true;
    /**
     * Number of mirrors treated as one screenful: computeMaxScrollX allows left-to-right scrolling
     * only with more children than this, and removing one of the last four mirrors scrolls the
     * strip left.
     */
    private static final int ITEM_NUMBER_ONE_SCREEN = 4;
    /**
     * Delay set on mScreenSnapAlarm each time the hovered mirror changes; every change cancels the
     * pending alarm first, so onAlarm follows a mirror only after the hover has stayed on it.
     */
    private static final int SCREEN_SNAP_TIMEOUT = 600;

    Workspace mWorkspace;
    Launcher mLauncher;
    DragController mDragController;
    /**
     * Mirror drawn as selected; it follows the workspace's current page and clicks.
     */
    MirrorView mCurrentScreenMirror;
    /**
     * Mirror under the drag during the current hover, or null; onDragEnter and onDragEnd reset it,
     * and onReallyDrop may point it at the item's original screen when the item bounces back.
     */
    MirrorView mTargetMirror;
    /**
     * Ratio from a workspace screen's measured height to a mirror page's height
     * (getMirrorViewHeight); a 1600 px screen gives 288 px pages.
     */
    float mMirrorScaled = 0.18f;
    /**
     * Ratio used for the strip's own height; a 1600 px screen gives 304 px, plus mPaddingBottom
     * when there is no bottom inset.
     */
    float mMirrorContainerScaled = 0.19f;
    /**
     * Screen whose mirror is hovered; while it is null, onDrop places nothing.
     */
    private CellLayout mDropToLayout = null;

    float[] mDragViewVisualCenter = new float[2];
    /**
     * Last touch point of the drag; onDragOver converts it in place into the target mirror's
     * coordinates, and onReallyDrop reuses those coordinates for the hovered screen.
     */
    private final float[] mTouchCoordinates = new float[2];
    /**
     * Cell chosen by the last hover, or negative values when no vacant area was found;
     * onReallyDrop overwrites it for each item and animateDrop reads it.
     */
    int[] mTargetCell = new int[2];

    private final Alarm mScreenSnapAlarm = new Alarm();

    protected final Rect mInsets = new Rect();

    /**
     * Cached result of getMirrorContainerHeight; -1 forces a recompute and is restored whenever
     * the insets change.
     */
    private int mMirrorContainerHeight = -1;
    private int mPaddingBottom;

    /**
     * Workspace screen to its mirror; HashMap order is not page order, so this view's child order
     * is the page order.
     */
    private Map<MirrorrableView, MirrorView> mMirrorMap = new HashMap<>();

    public WorkspaceMirror(Context context) {
        super(context);
    }

    public WorkspaceMirror(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkspaceMirror(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the fields first because initMirror reads mWorkspace and builds a mirror for each
     * current screen.
     */
    public void setTargetWorkspace(Workspace workspace, Launcher launcher) {
        this.TAG = "WorkspaceMirror";
        mWorkspace = workspace;
        mLauncher = launcher;
        mAllowOverScroll = true;
        mPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.workspace_mirror_paddingbottom);
        setPageSpacing(10);
        enableFreeScroll();
        initMirror();
        LayoutTransition layoutTransition = getLayoutTransition();
        // 950 - 600 gives a 350 ms layout transition when mirrors are added or removed.
        if (layoutTransition != null)
            layoutTransition.setDuration(950 - 600);
    }

    /**
     * Drops all mirrors; new ones appear only as screens are inserted again.
     */
    public void clearCache() {
        mMirrorMap.clear();
        removeAllViews();
    }

    /**
     * Registers this view both as a drop target, for the enter/over/drop calls, and as a drag
     * listener, for onDragEnd.
     */
    public void setupController(DragController controller) {
        mDragController = controller;
        mDragController.addDropTarget(this);
        mDragController.addDragListener(this);
    }

    /**
     * Unregisters from the stored mDragController, not from the argument, and does nothing if
     * setupController never ran.
     */
    public void removeFromController(DragController controller) {
        if (mDragController != null) {
            mDragController.removeDragListener(this);
            mDragController.removeDropTarget(this);
        }
    }

    /**
     * The scroll decision is made before removal: with 6 mirrors, removing the one at index 3 (3
     * >= 6 - 4) scrolls the strip left by one as it shortens.
     */
    public void onWorkspaceScreenRemoved(View mirrorView) {
        if (mirrorView instanceof MirrorrableView) {
            MirrorView mirror = mMirrorMap.get(mirrorView);
            boolean scrollLeft = indexOfChild(mirror) >= getChildCount() - ITEM_NUMBER_ONE_SCREEN;
            removeView(mirror);
            mMirrorMap.remove(mirrorView);
            requestLayout();
            if (scrollLeft) {
                scrollLeft();
            }
        }
    }

    /**
     * Workspace positions count the custom content page, so they are shifted down by one to get
     * mirror indexes. A position past the end appends. A screen that already has a mirror is only
     * moved, and the snap uses the adjusted index.
     */
    public void onWorkspaceScreenInserted(View view, int position, boolean animate) {
        if (mWorkspace.hasCustomContent()) {
            position--;
        }
        if (view instanceof MirrorrableView && !mMirrorMap.containsKey(view)) {
            MirrorView mirrorView = new MirrorView(getContext());
            mirrorView.setTargetMirrorrableView(mMirrorScaled, (MirrorrableView) view);
            // Width is WRAP_CONTENT so the AT_MOST width spec in onMeasure lets the mirror choose
            // its width, while its height is set exactly.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            layoutParams.isFullScreenPage = false;
            if (position > getChildCount()) {
                addView(mirrorView, getChildCount(), layoutParams);
            } else {
                addView(mirrorView, position, layoutParams);
            }
            mirrorView.setOnClickListener(this);
            mirrorView.setOnLongClickListener(this);
            mMirrorMap.put((MirrorrableView) view, mirrorView);
        } else if (mMirrorMap.containsKey(view)) {
            MirrorView mirrorView = mMirrorMap.get(view);
            removeView(mirrorView);
            if (position > getChildCount()) {
                addView(mirrorView, getChildCount());
            } else {
                addView(mirrorView, position);
            }
        }
        requestLayout();
        if (animate) {
            snapToPage(position);
        }
    }

    /**
     * Creates mirrors for every current workspace child in order, without snapping.
     */
    protected void initMirror() {
        final int count = mWorkspace.getChildCount();
        for (int i = 0; i < count; i++) {
            onWorkspaceScreenInserted(mWorkspace.getChildAt(i), i, false);
        }
    }

    /**
     * Adds the scroll to x and subtracts the child's left and top; scale is not applied. Example:
     * x 500 with scroll 0 and child left 420 gives 80.
     */
    void mapPointFromSelfToChild(View child, float[] xy) {
        // Scroll is added because children are laid out in content space, while x arrives in view
        // space.
        xy[0] = xy[0] + getScrollX() - child.getLeft();
        xy[1] = xy[1] - child.getTop();
    }

    /**
     * Hit test on x only, with 5 px slack on each side; y is ignored. x is in this view's space and
     * is shifted by the scroll to meet the mirrors' edges. Map order is unspecified, so in an
     * overlap the first match wins. Points beyond the padding plus scroll fall back to the last
     * mirror, others to the first.
     */
    public MirrorrableView getTargetMirrorView(float[] p) {
        MirrorView v = null;
        for (MirrorView mirrorView : mMirrorMap.values()) {
            if (p[0] + getScrollX() >= mirrorView.getLeft() - 5 && p[0] + getScrollX() <= mirrorView.getRight() + 5) {
                return mirrorView.getTargetView();
            }
        }
        // Compared against the right padding plus scroll; the last and first children are cast to
        // MirrorView.
        if (p[0] > getPaddingRight() + getScrollX())
            v = (MirrorView) getChildAt(getChildCount() - 1);
        else
            v = (MirrorView) getChildAt(0);
        return v.getTargetView();
    }

    /**
     * Marks the hovered screen as a drop from the mirror, and when the hovered mirror changes,
     * restarts the snap alarm, sets the old mirror's background level back to 9500 and the new
     * one's to 10000. Returns true when no mirror matched.
     */
    private boolean setDropLayoutForDragObject(DropTarget.DragObject d, float x, float y) {
        MirrorView mirrorView = null;
        boolean outside = true;
        mirrorView = mMirrorMap.get(this.getTargetMirrorView(new float[]{x, y}));
        if (mirrorView != null) {
            mirrorView.getTargetView().setDropFromMirror(true);
        }
        if (mTargetMirror != mirrorView) {
            mScreenSnapAlarm.cancelAlarm();
            mScreenSnapAlarm.setAlarm(SCREEN_SNAP_TIMEOUT);
            mScreenSnapAlarm.setOnAlarmListener(this);
            if (mTargetMirror != null) {
                mTargetMirror.setBackgroundDrawableLevel(9500);
            }
            mTargetMirror = mirrorView;

            if (mTargetMirror != null) {
                // The hovered screen is cast to MirrorrableCellLayout, so every mirrored screen
                // must be of that type.
                mDropToLayout = (MirrorrableCellLayout) mTargetMirror.getTargetView();
                mTargetMirror.setBackgroundDrawableLevel(10000);
            }
        }
        // Outside only when the map lookup found no mirror.
        outside = mirrorView != null ? false : true;
        return outside;
    }

    /**
     * x and y are already in the child's space (onDragOver maps them); the minimum span is also
     * passed as the desired span.
     */
    int[] findNearestVacantArea(float x, float y, int minSpanX, int minSpanY, MirrorView child, int[] result) {
        // The coordinates are passed to the mirror's own cell search, with null for the result
        // span.
        return child.findNearestVacantArea((int) x, (int) y, minSpanX, minSpanY, minSpanX, minSpanY, result, null);
    }

    /**
     * Uses the last drag object as the primary one. It first tries every object on the hovered
     * screen, then retries the ones that neither landed nor went back, in order, on the screens
     * after a base screen. The base is the hovered screen, or the primary item's source screen
     * when the last hover found no vacant cell. A full screen moves the next item to a new one.
     */
    @Override
    public void onDrop(List<DragObject> dragObjects) {
        if (DEBUG) {
            LogUtils.d(TAG, "onDrop() === start === size:" + dragObjects.size());
        }
        final DragObject d = dragObjects.get(dragObjects.size() - 1);
        // The visual center is refreshed even when the drop is then ignored.
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);
        // A cancelled drag or a drag with no hovered screen places nothing.
        if (mDropToLayout == null || d.cancelled) {
            return;
        }
        CellLayout.CellInfo cellInfo = mWorkspace.getCellInfoFromDragList(d.dragInfo);
        // mTargetCell[0] below zero means the last hover found no vacant cell, so the items left
        // over go on after the primary item's source screen.
        long screenId = mTargetCell[0] < 0 && cellInfo != null ? cellInfo.screenId : mWorkspace.getIdForScreen(mDropToLayout);

        List<DragObject> dropList = new ArrayList<DragObject>();
        for (DragObject dragObject : dragObjects) {
            // onReallyDrop returns false only when the item could neither be placed nor returned
            // to its own cell, so only those items are retried.
            if (!onReallyDrop(dragObject, mDropToLayout, mWorkspace.getIdForScreen(mDropToLayout), LauncherSettings.Favorites.CONTAINER_DESKTOP)) {
                dropList.add(dragObject);
            }
        }
        if (!dropList.isEmpty()) {
            // Items that did not fit go to the following screens, new ones are created when needed
            int currentIndex = mWorkspace.getPageIndexForScreenId(screenId);
            // Overflow starts with the page right after the base screen.
            long workspaceScreenId = mWorkspace.getScreenIdForPageIndex(currentIndex + 1);
            // -201 is the id of the extra empty screen
            CellLayout currentWorkspace = workspaceScreenId == -201L ? null :
                    mWorkspace.getScreenWithId(workspaceScreenId);
            // Each queued object is tried exactly once, and the return value is not checked, so an
            // item that still fails is not queued again.
            while (!dropList.isEmpty()) {
                DragObject dragObject = dropList.remove(0);
                if (dragObject == null) {
                    continue;
                }
                // The span check uses the primary item's type and span; a screen without room for
                // them is treated as missing.
                if ((d.dragInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET
                        || d.dragInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET)
                        && currentWorkspace != null) {
                    int[] cells = new int[]{-1, -1};
                    currentWorkspace.findCellForSpan(cells, d.dragInfo.spanX, d.dragInfo.spanY);
                    if (!(cells[0] >= 0 && cells[1] >= 0)) {
                        currentWorkspace = null;
                    }
                }
                // Needs a new screen when none is usable or the current one has no vacant cell.
                // The id comes from the settings provider. The index follows the current screen or
                // the last known index; for example, a full screen at index 2 gets a new screen at
                // 3.
                if (currentWorkspace == null || currentWorkspace.getVacantCellNumber() == 0) {
                    workspaceScreenId = LauncherSettings.Settings.call(getContext().getContentResolver(),
                            "generate_new_screen_id").getLong("value");
                    currentIndex = currentWorkspace == null ? currentIndex + 1 : mWorkspace.indexOfChild(currentWorkspace) + 1;
                    currentWorkspace = mWorkspace.insertNewWorkspaceScreen(workspaceScreenId, currentIndex);
                }
                onReallyDrop(dragObject, currentWorkspace, workspaceScreenId, LauncherSettings.Favorites.CONTAINER_DESKTOP);
            }
        }

    }

    /**
     * Places one dragged item on currentWorkspace under screenId. A free cell is found near the
     * touch for the hovered screen, or as the first cell fitting the span on any other screen. On
     * success the view is moved or created, added, and written to the database; on failure it goes
     * back to its old cell. The drop is then animated. Returns false only when the item has
     * nowhere to go.
     */
    private boolean onReallyDrop(final DragObject dragList, final CellLayout currentWorkspace, final long screenId, long container) {
        View cellItemView = null;
        final DragObject d = dragList;
        CellLayout.CellInfo cellInfo = mWorkspace.getCellInfoFromDragList(d.dragInfo);
        if (DEBUG) {
            LogUtils.d(TAG, "onReallyDrop() === start ===");
        }
        // Spans come from the source cell, defaulting and clamped to 1, so a 0-span entry still
        // searches 1x1.
        int spanX = cellInfo != null ? cellInfo.spanX : 1;
        int spanY = cellInfo != null ? cellInfo.spanY : 1;
        if (spanX < 1) {
            spanX = 1;
        }
        if (spanY < 1) {
            spanY = 1;
        }
        if (cellInfo != null) {
            cellItemView = cellInfo.cell;

            // mTouchCoordinates were already mapped into the mirror by onDragOver, so the search
            // runs in the mirror's grid.
            if (currentWorkspace == mDropToLayout) {
                mTargetCell = findNearestVacantArea(mTouchCoordinates[0], mTouchCoordinates[1], spanX, spanY, mTargetMirror, mTargetCell);
            } else {
                // Writes -1 values when no cell fits, which makes accepted false below.
                currentWorkspace.findCellForSpan(mTargetCell, spanX, spanY);
            }

            final ItemInfo dragInfo = d.dragInfo;
            boolean accepted = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
            // An occupied cell is rejected and reset to -1,-1, which makes onDrop base its
            // overflow screens on the source screen.
            if (accepted && currentWorkspace.isOccupied(mTargetCell[0], mTargetCell[1])) {
                mTargetCell[1] = -1;
                mTargetCell[0] = -1;
                accepted = false;
            }
            if (accepted) {
                // An empty folder left invisible at the target cell is removed
                final View occupiedView = currentWorkspace.getChildAt(mTargetCell[0], mTargetCell[1]);
                if (occupiedView != null && occupiedView instanceof FolderIcon && occupiedView.getVisibility() == View.INVISIBLE) {
                    FolderIcon icon = ((FolderIcon) occupiedView);
                    if (icon.getFolder().isEmpty() && !icon.getFolder().isDestroyed()) {
                        mLauncher.removeFolder(occupiedView, icon.getFolder().mInfo, true, true);
                    }
                }
            }

            // Stores the result on the drag object so the drag source can read it.
            dragList.isTruelyAccepted = accepted;
            if (accepted) {
                ItemInfo info = (ItemInfo) cellItemView.getTag();
                // A same-screen move from the workspace keeps the view in its parent; only its
                // layout params and database row change below.
                final boolean fromOtherWorkspace = cellInfo.screenId != screenId;
                if (fromOtherWorkspace || dragList.dragSource != mWorkspace) {
                    // The CellLayout is the grandparent of an item view, so the view is detached
                    // from there before it is added again.
                    if (cellItemView.getParent() != null && cellItemView.getParent().getParent() != null) {
                        CellLayout parent = (CellLayout) cellItemView.getParent().getParent();
                        if (parent != null) {
                            parent.removeView(cellItemView);
                        }
                    }
                    if (dragList.dragSource != mWorkspace) {
                        switch (info.itemType) {
                            case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                            case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                            case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT:
                                if (info.container == -1 && info instanceof AppInfo) {
                                    // Came from all apps -- make a copy
                                    info = ((AppInfo) info).makeShortcut();
                                    d.dragInfo = info;
                                }
                                // Applications and shortcuts from outside the workspace get a new
                                // view built from ShortcutInfo, which is why info must be a
                                // ShortcutInfo here. Other item types keep the dragged view.
                                cellItemView = mLauncher.createShortcut(currentWorkspace, (ShortcutInfo) info);
                                if (cellItemView instanceof SelectableBubbleTextView) {
                                    ((SelectableBubbleTextView) cellItemView).enterSelectableMode((mLauncher.isMultiSelectMode()));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Clears the selected state before the view is added to its new screen.
                    cellItemView.setSelected(false);
                    mWorkspace.addInScreen(cellItemView, container, screenId, mTargetCell[0], mTargetCell[1], info.spanX, info.spanY);
                }
                // If updating the layout params or the database throws a RuntimeException, the
                // cached model item is overwritten with info and the model is reloaded.
                try {
                    // update the item's position after drop
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cellItemView.getLayoutParams();
                    // Sets both the final and the temporary cell to the target so the grid and any
                    // later reorder agree.
                    lp.cellX = lp.tmpCellX = mTargetCell[0];
                    lp.cellY = lp.tmpCellY = mTargetCell[1];
                    lp.cellHSpan = dragInfo.spanX;
                    lp.cellVSpan = dragInfo.spanY;
                    lp.isLockedToGrid = true;
                    lp.canReorder = true;
                    mLauncher.getModelWriter().modifyItemInDatabase(info, container, screenId, lp.cellX, lp.cellY,
                            dragInfo.spanX, dragInfo.spanY);
                } catch (RuntimeException e) {
                    mLauncher.getModel().getItemInfoFromCache(info.id).copyFrom(info);
                    mLauncher.getModel().forceReload();
                }
            } else {
                // No cell: the workspace handles the miss for that screen, then the item tries to
                // return to where it came from.
                mWorkspace.onNoCellFound(currentWorkspace);
                // An item from a folder is not moved. It fails only if its hidden folder icon has
                // no parent screen or that icon's cell is now occupied; otherwise it returns true
                // with isTruelyAccepted false.
                if (d.dragSource instanceof Folder) {
                    FolderIcon folderIcon = ((Folder) d.dragSource).getFolderIcon();
                    if (folderIcon.getVisibility() == View.INVISIBLE) {
                        CellLayout folderParent = mWorkspace.getParentCellLayoutForView(folderIcon);
                        if (folderParent == null) {
                            return false;
                        }
                        CellLayout.LayoutParams folderLp = (CellLayout.LayoutParams) folderIcon.getLayoutParams();
                        if (folderParent.isOccupied(folderLp.cellX, folderLp.cellY)) {
                            return false;
                        }
                    }
                    dragList.isTruelyAccepted = false;
                    return true;
                }
                // Let it bound back to original place
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cellItemView.getLayoutParams();
                // The view's old screen is its grandparent; without one, or with its old cell
                // taken, the item counts as unplaced.
                CellLayout parent = cellItemView.getParent() == null ? null :
                        (CellLayout) (cellItemView.getParent().getParent());
                if (parent == null) {
                    return false;
                }
                if (parent.isOccupied(lp.cellX, lp.cellY)) {
                    return false;
                }
                // Points the animation at the original cell and mirror; mMirrorMap is looked up
                // with the CellLayout as key.
                mTargetCell[0] = lp.cellX;
                mTargetCell[1] = lp.cellY;

                CellLayout dropFrom = parent;
                if (dropFrom != null) {
                    dropFrom.markCellsAsOccupiedForView(cellItemView);
                    mTargetMirror = mMirrorMap.get(dropFrom);
                }
            }
            Rect from = new Rect();
            Rect to = new Rect();
            mLauncher.getDragLayer().getViewRectRelativeToSelf(d.dragView, from);
            mLauncher.getDragLayer().getViewRectRelativeToSelf(mTargetMirror, to);
            // The placed view stays hidden until the drop animation completes; both animateDrop
            // and updateVisibility show it again.
            cellItemView.setVisibility(View.INVISIBLE);

            final View pinnedView = cellItemView;
            final Runnable updateVisibility = new Runnable() {
                @Override
                public void run() {
                    pinnedView.setVisibility(View.VISIBLE);
                }

            };
            // Reads the tag of the view that is now in the grid, which for a new shortcut is the
            // converted info.
            animateDrop((ItemInfo) cellItemView.getTag(), mTargetMirror, d.dragView, updateVisibility, cellItemView);

            // Lets the view's new CellLayout finish its own drop handling.
            if (cellItemView.getParent() != null && cellItemView.getParent().getParent() != null) {
                ((CellLayout) cellItemView.getParent().getParent()).onDropChild(cellItemView);
            }


        }
        // Pass an accessibilityAnnouncer to announce the item placement when this is being dropped on workspace.
        if (d.stateAnnouncer != null) {
            // Without cellInfo nothing above runs, and the method still returns true, so onDrop
            // does not retry that item.
            d.stateAnnouncer.completeAction(R.string.item_moved);
        }
        return true;

    }

    /**
     * Shrinks every drag view to 0.8 while over the strip, clears the previous hover, and picks a
     * target from the primary object's touch point.
     */
    @Override
    public void onDragEnter(List<DragObject> dragObjects) {
        for (DragObject d : dragObjects) {
            d.dragView.setScaleX(0.8f);
            d.dragView.setScaleY(0.8f);
        }
        mDropToLayout = null;
        mTargetMirror = null;
        final DragObject d = dragObjects.get(dragObjects.size() - 1);
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);
        mTouchCoordinates[0] = d.x;
        mTouchCoordinates[1] = d.y;
        setDropLayoutForDragObject(d, d.x, d.y);
    }

    /**
     * Tracks the primary object's touch point, maps it into the hovered mirror and finds a vacant
     * area there. A widget with spans 4x2 and minimum spans 2x1 searches for 2x1; minimum spans
     * apply only when both are positive.
     */
    @Override
    public void onDragOver(List<DragObject> dragObjects) {
        final DragObject d = dragObjects.get(dragObjects.size() - 1);
        ItemInfo item = d.dragInfo;
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);
        mTouchCoordinates[0] = d.x;
        mTouchCoordinates[1] = d.y;

        setDropLayoutForDragObject(d, d.x, d.y);
        if (mTargetMirror != null) {
            // When no mirror is hovered the touch point stays in this view's coordinates.
            mapPointFromSelfToChild(mTargetMirror, mTouchCoordinates);
            int spanX = item.spanX;
            int spanY = item.spanY;
            if (item.minSpanX > 0 && item.minSpanY > 0) {
                spanX = item.minSpanX;
                spanY = item.minSpanY;
            }
            mTargetCell = findNearestVacantArea(mTouchCoordinates[0], mTouchCoordinates[1], spanX, spanY, mTargetMirror, mTargetCell);
        }
    }

    /**
     * Restores the drag views' scale, removes the hover highlight and cancels the alarm so no snap
     * fires after the drag leaves. mTargetMirror is kept until the next enter or the drag's end.
     */
    @Override
    public void onDragExit(List<DragObject> dragObjects) {
        for (DragObject d : dragObjects) {
            d.dragView.setScaleX(1.0f);
            d.dragView.setScaleY(1.0f);
        }
        if (mTargetMirror != null) {
            mTargetMirror.setBackgroundDrawableLevel(9500);
        }
        mScreenSnapAlarm.cancelAlarm();
        mScreenSnapAlarm.setOnAlarmListener(null);
    }

    /**
     * Always accepts. If the hovered screen is the extra empty screen, it is committed first so it
     * can hold the item, and the new-page plus view is hidden.
     */
    @Override
    public boolean acceptDrop(List<DragObject> dragObjects) {
        CellLayout dropLayout = mDropToLayout;

        if (dropLayout != null) {
            // -201 is the id of the extra empty screen
            if (mWorkspace.getIdForScreen(dropLayout) == -201L) {
                mWorkspace.commitExtraEmptyScreen();
            }
            dropLayout.showNewPagePlusView(false);
        }
        return true;
    }

    /**
     * Only logs an error; no accessibility drop setup is done.
     */
    @Override
    public void prepareAccessibilityDrop() {
        Log.e(TAG, "prepareAccessibilityDrop");
    }

    /**
     * The hit area is this whole view, expressed in drag layer coordinates.
     */
    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }

    /**
     * Runs for every drag end, including drags that never entered the strip, and clears the hover
     * state.
     */
    @Override
    public void onDragEnd() {
        if (mCurrentScreenMirror != null) {
            mCurrentScreenMirror.invalidate();
        }
        mDropToLayout = null;
        mTargetMirror = null;
    }

    /**
     * Listeners are set only on mirrors, so v is always a MirrorView; the strip selects it without
     * snapping and the workspace snaps to the matching screen.
     */
    @Override
    public void onClick(View v) {
        onScreenSelected((MirrorView) v, false);
        mWorkspace.snapToPage(mWorkspace.indexOfChild((View) mCurrentScreenMirror.getTargetView()));
    }

    /**
     * Maps a workspace page to its mirror through mMirrorMap rather than by index, so the custom
     * content page offset does not matter here.
     */
    public void onCurrentPageScreenChange(int page) {
        View targetView = mWorkspace.getChildAt(page);
        onScreenSelected(mMirrorMap.get(targetView), true);
    }

    /**
     * Does nothing for the mirror that is already selected. Otherwise it moves the selected state,
     * sets the strip's current page to the mirror's index, and snaps the strip only when asked, as
     * happens on workspace page changes.
     */
    void onScreenSelected(MirrorView mv, boolean snapToPage) {
        if (mCurrentScreenMirror == mv) {
            return;
        }

        if (mCurrentScreenMirror != null) {
            mCurrentScreenMirror.setSelected(false);
            mCurrentScreenMirror.invalidate();
        }
        mCurrentScreenMirror = mv;
        if (mCurrentScreenMirror != null) {
            mCurrentScreenMirror.setSelected(true);
            mCurrentScreenMirror.invalidate();
        }
        setCurrentPage(indexOfChild(mCurrentScreenMirror));
        if (snapToPage) {
            snapToPage(getCurrentPage());
        }
    }

    /**
     * Redraws and resyncs the selection with the workspace's current page.
     */
    @Override
    public void onSelectedIconChanged(int pos) {
        invalidate();

        onCurrentPageScreenChange(mWorkspace.getCurrentPage());
    }

    /**
     * Mirror most recently long-pressed; onEndReordering moves its screen and getReorderScale
     * compares it to the selected mirror.
     */
    View dragView;

    /**
     * Consumes the long press and starts the pager's reorder drag of this mirror.
     */
    @Override
    public boolean onLongClick(View v) {
        dragView = v;
        startReordering(v);
        return true;
    }

    @Override
    public void onDragStart(List<DragObject> dragObjects, DragOptions options) {
    }

    /**
     * Moves the reordered mirror's screen to the mirror's new index, plus one when the workspace
     * has a custom content page: a mirror moved to index 1 puts its screen at workspace index 2.
     * The workspace's mirror ordering lock is held for the whole move.
     */
    @Override
    public void onEndReordering() {
        mWorkspace.setMirrorOrderingLock(true);
        super.onEndReordering();
        int newIndex = indexOfChild(dragView);
        CellLayout cl = (CellLayout) ((MirrorView) dragView).getTargetView();
        cl.getLayoutParams();

        if (mWorkspace.hasCustomContent())
            newIndex++;

        // Nothing changes in the workspace when the screen is already at that index.
        if (mWorkspace.indexOfChild(cl) != newIndex) {
            mWorkspace.removeView(cl);
            mWorkspace.addView(cl, newIndex);
            mWorkspace.setCurrentPage(newIndex);
            mWorkspace.onEndReordering();
            mWorkspace.snapToPage(newIndex);
        }
        mWorkspace.setMirrorOrderingLock(false);
    }

    /**
     * The strip always takes drops.
     */
    @Override
    public boolean isDropEnabled() {
        return true;
    }

    /**
     * Left to right, with more than four mirrors: the last page's scroll minus the content width
     * left over after that page, minus the left padding. For example, 6 mirrors, a last scroll of
     * 1000, a width of 720, 20 px paddings and 120 px pages give 1000 - (680 - 120) - 20 = 420.
     * With four or fewer mirrors it is 0. Right to left uses the first page the same way, with no
     * count limit.
     */
    @Override
    protected int computeMaxScrollX() {
        int childCount = getChildCount();

        if (mIsRtl) {
            // in RTL the scroll range is measured from the first page
            int scrollX = 0;

            if (mPageScrolls != null && mPageScrolls.length > 0) {
                scrollX = mPageScrolls[0];
            }

            View page = getChildAt(0);
            int pageWidth = page != null ? page.getMeasuredWidth() : 0;

            scrollX -= ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) - pageWidth);

            return scrollX - getPaddingLeft();
        } else {

            if (childCount > ITEM_NUMBER_ONE_SCREEN) {
                int workspaceSize = childCount - 1;
                int scrollX = 0;

                if (mPageScrolls != null && mPageScrolls.length > workspaceSize) {
                    scrollX = mPageScrolls[workspaceSize];
                }

                View page = getChildAt(workspaceSize);
                int pageWidth = page != null ? page.getMeasuredWidth() : 0;

                scrollX -= ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) - pageWidth);

                return scrollX - getPaddingLeft();
            }
            return 0;
        }
    }

    /**
     * Overridden to do nothing.
     */
    @Override
    protected void overScroll(float amount) {
    }

    /**
     * Overridden to do nothing.
     */
    @Override
    protected void snapToDestination() {
    }

    /**
     * If the hovered mirror sticks out past the padded edge, the strip scrolls one step toward it,
     * with the directions swapped for right-to-left. For example, a right edge of 1080 with 20 px
     * padding and a mirror right of 1150 at scroll 0 means 1150 > 1060, so the strip scrolls
     * right. A different mirror then becomes selected, any open folder closes, and the workspace
     * jumps to that screen.
     */
    @Override
    public void onAlarm(Alarm alarm) {

        if (alarm == mScreenSnapAlarm) {
            if (mIsRtl) {
                if (mTargetMirror.getRight() - getScrollX() > getRight() - getPaddingRight()) {
                    scrollLeft();
                } else if (mTargetMirror.getLeft() - getScrollX() < getLeft() + getPaddingLeft()) {
                    scrollRight();
                }
            } else {
                if (mTargetMirror.getRight() - getScrollX() > getRight() - getPaddingRight()) {
                    scrollRight();
                } else if (mTargetMirror.getLeft() - getScrollX() < getLeft() + getPaddingLeft()) {
                    scrollLeft();
                }
            }

            if (mCurrentScreenMirror != mTargetMirror) {
                Folder folder = Folder.getOpen(mLauncher);
                if (folder != null) {
                    folder.close(true);
                }
                onScreenSelected(mTargetMirror, false);
                mWorkspace.snapToPageImmediately(mWorkspace.indexOfChild((View) mTargetMirror.getTargetView()));
            }
        }
    }

    /**
     * Falls back to the pager's measuring when there are no children or the specs are unspecified
     * or empty. Otherwise the strip's height is the container height plus the bottom inset, and
     * each visible mirror is measured with an exact height from getMirrorViewHeight and a width of
     * at most the viewport minus padding and side insets.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (widthSize <= 0 || heightSize <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int widthPadding = getPaddingLeft() + getPaddingRight();
        final int count = getChildCount();

        int height = getMirrorContainerHeight(null) + mInsets.bottom;
        int viewWidth = getMirrorViewHeight();

        int childWidth = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            final int width = getViewportWidth() - widthPadding - mInsets.left - mInsets.right;

            if (childWidth == 0) {
                childWidth = width;
            }

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth,
                    MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }

        updateViewPort(0, 0, widthSize, height);

        setMeasuredDimension(widthSize, height);
    }

    /**
     * Unchanged insets are ignored. New ones invalidate the cached container height and zero the
     * top and bottom padding, since onMeasure adds the bottom inset to the height itself.
     */
    @Override
    public void setInsets(Rect insets) {
        if (insets.equals(mInsets)) {
            return;
        }
        mInsets.set(insets);
        mMirrorContainerHeight = -1;
        this.setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
    }

    /**
     * Only stores the page and notifies the page switch listeners with the old page; no scroll is
     * started here.
     */
    @Override
    public void setCurrentPage(int page) {
        int oldCurPage = mCurrentPage;
        mCurrentPage = page;
        notifyPageSwitchListener(oldCurPage);
    }

    /**
     * Passes straight to the pager.
     */
    protected void updateViewPort(int dx, int dy, int w, int h) {
        super.updateViewPort(dx, dy, w, h);
    }

    /**
     * For every page but the first, the left padding is subtracted from the delta: a delta of 300
     * with 20 px start padding becomes 280, while page 0 keeps its delta.
     */
    protected void snapToPage(int whichPage, int delta, int duration, boolean immediate, TimeInterpolator interpolator) {
        if (whichPage > 0) {
            delta -= getPaddingStart();
        }
        super.snapToPage(whichPage, delta, duration, immediate, interpolator);
    }

    /**
     * Takes the target cell's rectangle in the mirror (shrunk for app widgets) and maps its corner
     * to drag layer coordinates, which also yields the mirror's on-screen scale. For external
     * items the scale is cell size over drag view size times that scale (a 40 px cell and a 160 px
     * view at scale 1 give 0.25), and the drag view's padding is offset. Otherwise the scale is
     * the drag view's initial scale times the mirror's, and the position is adjusted for the scale
     * change and the drag region.
     */
    private void getFinalPositionForDropAnimation(int[] loc, float[] scaleXY, DragView dragView, MirrorView mirrorView,
                                                  ItemInfo info, int[] targetCell, boolean external) {
        int spanX = info.spanX;
        int spanY = info.spanY;
        Rect r = estimateItemPosition(mirrorView, targetCell[0], targetCell[1], spanX, spanY);

        if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
            DeviceProfile grid = mLauncher.getDeviceProfile();
            Utilities.shrinkRect(r, grid.appWidgetScale.x, grid.appWidgetScale.y);
        }
        loc[0] = r.left;
        loc[1] = r.top;

        float mirrorScale = mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(mirrorView, loc, true);

        if (external) {
            float xScale = r.width() * 1.0f / dragView.getMeasuredWidth();
            float yScale = r.height() * 1.0f / dragView.getMeasuredHeight();

            float widthPadding = (dragView.getMeasuredWidth() - r.width() * mirrorScale) / 2.0f;
            float unusedHeightPadding = mirrorView.getUnusedHorizontalSpace() / 2.0f;
            float unusedVerticalPadding = (dragView.getMeasuredHeight() - r.height() * mirrorScale) / 2.0f;

            loc[0] = (int) (loc[0] - (widthPadding - Math.ceil(unusedHeightPadding)));
            loc[1] -= unusedVerticalPadding;

            scaleXY[0] = mirrorScale * xScale;
            scaleXY[1] = mirrorScale * yScale;
        } else {
            mirrorScale = dragView.getInitialScale() * mirrorScale;
            float dragRegionLeft = loc[0] + (mirrorScale - 1.0f) * dragView.getWidth() / 2.0f;
            float dragRegionTop = loc[1] + (mirrorScale - 1.0f) * dragView.getHeight() / 2.0f;

            loc[0] = (int) dragRegionLeft;
            loc[1] = (int) dragRegionTop;
            scaleXY[1] = mirrorScale;
            scaleXY[0] = mirrorScale;

            Rect dragRegion = dragView.getDragRegion();
            if (dragRegion != null) {
                dragRegionLeft = loc[0] + dragRegion.left * mirrorScale;
                dragRegionTop = loc[1] + dragRegion.top * mirrorScale;
                loc[0] = (int) dragRegionLeft;
                loc[1] = (int) dragRegionTop;
            }
        }
    }

    /**
     * Animates the drag view from where it is now to the target cell in the mirror, using the
     * smaller of the two computed scales for both axes so the icon is not stretched. The duration
     * is the configured maximum minus 200. Every item except PendingAddShortcutInfo takes the
     * external path.
     */
    public void animateDrop(ItemInfo info, final MirrorView mirrorView, final DragView dragView,
                            final Runnable onCompleteRunnable, final View droppedIcon) {
        Rect from = new Rect();
        mLauncher.getDragLayer().getViewRectRelativeToSelf(dragView, from);

        int[] finalPos = new int[2];
        float[] scales = new float[2];
        boolean external = !(info instanceof PendingAddShortcutInfo);

        getFinalPositionForDropAnimation(finalPos, scales, dragView, mirrorView, info, mTargetCell, external);
        int duration = mLauncher.getResources().getInteger(R.integer.config_dropAnimMaxDuration) - 200;
        scales[0] = scales[1] = Math.min(scales[0], scales[1]);

        Runnable onCompleteWithVisibility = new Runnable() {
            @Override
            public void run() {
                // The dropped view is shown before the caller's runnable runs.
                if (droppedIcon != null) {
                    droppedIcon.setVisibility(View.VISIBLE);
                }
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        };
        mLauncher.getDragLayer().animateViewIntoPosition(dragView, from.left, from.top,
                finalPos[0], finalPos[1], 1, 0.8f, 0.8f, scales[0], scales[1],
                onCompleteWithVisibility, 0, duration, this, 40);
    }

    /**
     * Returns the cell span's rectangle in the mirror's own coordinates, through
     * MirrorView.cellToRect.
     */
    public Rect estimateItemPosition(MirrorView v, int hCell, int vCell, int hSpan, int vSpan) {
        Rect r = new Rect();
        v.cellToRect(hCell, vCell, hSpan, vSpan, r);
        return r;
    }

    /**
     * Places the mirrors side by side from the left padding, spaced by mPageSpacing plus
     * getChildGap, and records each one's left edge in mPageScrolls. mPageScrolls is reallocated
     * whenever the child count changes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        Log.d(TAG, "PagedView.onLayout()");

        final int childCount = getChildCount();
        int offset = getPaddingLeft();
        final int startIdx = mIsRtl ? childCount - 1 : 0;
        final int endIdx = mIsRtl ? -1 : childCount;
        final int delta = mIsRtl ? -1 : 1;

        if (mPageScrolls == null || childCount != mChildCountOnLastLayout) {
            mPageScrolls = new int[childCount];
        }

        if (mIsRtl) {
            // for RTL the free area on the right of the last page is added to the start offset;
            // left/right paddings are not included in measuredWidth
            int freeSpace = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() -
                    getPageAt(0).getMeasuredWidth() * childCount - mPageSpacing * (childCount - 1);

            // Right to left, the unused width moves the start to the right. For example, 720 px
            // wide, 20 px paddings, three 120 px pages and 10 px spacing give 680 - 360 - 20 =
            // 300, so layout starts at 320.
            if (freeSpace > 0) {
                offset += freeSpace;
            }
        }

        for (int i = startIdx; i != endIdx; i += delta) {
            final View child = getPageAt(i);
            if (child.getVisibility() != View.GONE) {
                int top = getPaddingTop();
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                child.layout(offset, top,
                        offset + child.getMeasuredWidth(),
                        top + childHeight);
                mPageScrolls[i] = child.getLeft();
                offset += childWidth + mPageSpacing + getChildGap();
            }
        }

        if (mPageScrolls.length > 1) {
            // The per-page scroll is the distance between the first two page lefts.
            mPerPageScroll = Math.abs(mPageScrolls[1] - mPageScrolls[0]);
        }

        // While a layout transition is running, the max scroll is computed only after it stops,
        // and the listener then removes itself.
        LayoutTransition layoutTransition = getLayoutTransition();
        if (layoutTransition != null && layoutTransition.isRunning()) {
            layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition lt, ViewGroup viewGroup, View view, int i) {
                    // no-op
                }

                @Override
                public void endTransition(LayoutTransition lt, ViewGroup viewGroup, View view, int i) {
                    if (!lt.isRunning()) {
                        lt.removeTransitionListener(this);
                        WorkspaceMirror.this.updateMaxScrollX();
                    }
                }
            });
        } else {
            updateMaxScrollX();
        }

        if (mFreeScroll) {
            updateFreescrollBounds();
        }

        // The first layout with a valid current page scrolls to that page once.
        if (mFirstLayout && mCurrentPage >= 0 && mCurrentPage < getChildCount()) {
            updateCurrentPageScroll();
            mFirstLayout = false;
        }

        // When the child count changed and no scroll is in progress, the current page is reset to
        // the next page.
        if (mScroller.isFinished() && mChildCountOnLastLayout != getChildCount()) {
            setCurrentPage(getNextPage());
        }

        mChildCountOnLastLayout = getChildCount();
    }

    /**
     * Returns 0 before the first layout and for out-of-range pages; otherwise the page's left edge
     * minus the left padding, the same offset computeMaxScrollX subtracts.
     */
    @Override
    public int getScrollForPage(int index) {
        if (mPageScrolls == null || index >= mPageScrolls.length || index < 0) {
            return 0;
        } else {
            return mPageScrolls[index] - getPaddingLeft();
        }
    }

    /**
     * The selected mirror keeps its size during a reorder drag, while any other mirror grows to
     * 1.05.
     */
    @Override
    protected float getReorderScale() {
        return dragView == mCurrentScreenMirror ? 1f : 1.05f;
    }

    /**
     * Computed from the first mirrored screen the map iterates: its height times 0.19, plus
     * mPaddingBottom only when the bottom inset is 0, then cached. For example, 1600 px with inset
     * 0 and padding 30 gives 334, and with inset 48 gives 304. Insets that differ from the stored
     * ones force a recompute with their bottom. With no mirrors the dimension resource is returned
     * and nothing is cached.
     */
    public int getMirrorContainerHeight(@Nullable Rect insets) {
        int insetBottom = mInsets.bottom;
        if (insets != null && !insets.equals(mInsets)) {
            mMirrorContainerHeight = -1;
            insetBottom = insets.bottom;
        }

        if (mMirrorContainerHeight < 0) {
            Iterator<MirrorrableView> iterator = mMirrorMap.keySet().iterator();
            if (iterator.hasNext()) {
                MirrorrableView v = iterator.next();
                mMirrorContainerHeight = (int) (v.getMeasuredHeight() * mMirrorContainerScaled + (insetBottom == 0 ? mPaddingBottom : 0));
                return mMirrorContainerHeight;
            }
        }

        if (mMirrorContainerHeight < 0) {
            return getResources().getDimensionPixelOffset(R.dimen.workspace_mirror_height);
        }
        return mMirrorContainerHeight;
    }

    /**
     * Not cached: the first screen in map order times mMirrorScaled, or the resource dimension
     * when there are no mirrors.
     */
    public int getMirrorViewHeight() {
        Iterator<MirrorrableView> iterator = mMirrorMap.keySet().iterator();
        if (iterator.hasNext()) {
            MirrorrableView v = iterator.next();
            return (int) (v.getMeasuredHeight() * mMirrorScaled);
        }
        return getResources().getDimensionPixelOffset(R.dimen.workspace_mirror_height);
    }

    /**
     * Mirrors can only be reordered along the strip's horizontal axis.
     */
    @Override
    protected boolean isHorizontalReorderOnly() {
        return true;
    }
}
