package com.ralsadex.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen: one CellLayout page per workspace screen, in the screens' order, holding the
 * items bound on them. Hotseat items go to the Hotseat's CellLayout.
 */
public class Workspace extends PagedView {

    private static final String TAG = "Workspace";

    private final Launcher mLauncher;
    private final ArrayList<Long> mScreenOrder = new ArrayList<>();
    private final HashMap<Long, CellLayout> mWorkspaceScreens = new HashMap<>();

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
    }

    /** Adds a page for the screen at insertIndex in the order; returns its CellLayout. */
    public CellLayout insertNewWorkspaceScreen(long screenId, int insertIndex) {
        if (mWorkspaceScreens.containsKey(screenId)) {
            throw new RuntimeException("Screen id " + screenId + " already exists!");
        }
        CellLayout newScreen = (CellLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.workspace_screen, this, false);
        DeviceProfile grid = mLauncher.getDeviceProfile();
        newScreen.setPadding(grid.cellLayoutPaddingLeftRightPx, 0, grid.cellLayoutPaddingLeftRightPx,
                grid.cellLayoutBottomPaddingPx);
        mWorkspaceScreens.put(screenId, newScreen);
        mScreenOrder.add(insertIndex, screenId);
        addView(newScreen, insertIndex);
        return newScreen;
    }

    public void removeAllWorkspaceScreens() {
        removeAllViews();
        mScreenOrder.clear();
        mWorkspaceScreens.clear();
        setCurrentPage(0);
    }

    public ArrayList<Long> getScreenOrder() {
        return mScreenOrder;
    }

    public CellLayout getScreenWithId(long screenId) {
        return mWorkspaceScreens.get(screenId);
    }

    public long getIdForScreen(CellLayout layout) {
        int index = indexOfChild(layout);
        return index < 0 ? -1 : mScreenOrder.get(index);
    }

    public int getPageIndexForScreenId(long screenId) {
        return mScreenOrder.indexOf(screenId);
    }

    public long getScreenIdForPageIndex(int index) {
        return index >= 0 && index < mScreenOrder.size() ? mScreenOrder.get(index) : -1;
    }

    /** The CellLayout of the workspace page or hotseat that holds the item view, or null. */
    public CellLayout getParentCellLayoutForView(View v) {
        View parent = (View) v.getParent();
        return parent == null ? null : (CellLayout) parent.getParent();
    }

    public void addInScreen(View child, ItemInfo info) {
        addInScreen(child, info.container, info.screenId, info.cellX, info.cellY, info.spanX,
                info.spanY);
    }

    public void addInScreenFromBind(View child, ItemInfo info) {
        addInScreen(child, info);
    }

    /**
     * Puts the item view at cell (x, y) of the screen, or of the hotseat when the container is
     * the hotseat (x is then the hotseat rank).
     */
    public void addInScreen(View child, long container, long screenId, int x, int y, int spanX,
            int spanY) {
        CellLayout layout;
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            Hotseat hotseat = mLauncher.getHotseat();
            layout = hotseat.getLayout();
            y = hotseat.getCellYFromOrder(x);
            x = hotseat.getCellXFromOrder(x);
        } else {
            layout = getScreenWithId(screenId);
        }
        if (layout == null) {
            Log.e(TAG, "No screen " + screenId + " for item " + child.getTag());
            return;
        }
        if (!layout.addViewToCellLayout(child, new CellLayout.LayoutParams(x, y, spanX, spanY))) {
            Log.e(TAG, "Item " + child.getTag() + " does not fit at (" + x + "," + y + ")");
        }
    }
}
