package com.ralsadex.android.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralsadex.android.launcher.dragndrop.DragController;
import com.ralsadex.android.launcher.dragndrop.DragOptions;
import com.ralsadex.android.launcher.folder.FolderIcon;
import com.ralsadex.android.launcher.mode.LauncherModeManager;
import com.ralsadex.android.launcher.multiselect.WorkspaceMirror;
import com.ralsadex.android.launcher.pageindicators.PageIndicator;
import com.ralsadex.android.launcher.pageindicators.PageIndicatorDragDots;
import com.ralsadex.android.launcher.widget.SelectableBubbleTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen: one CellLayout page per workspace screen, in the screens' order, holding the
 * items bound on them. Hotseat items go to the Hotseat's CellLayout. Its page indicator and, in
 * multi-select mode, the page mirrors follow its pages; the picked icons are dragged from it.
 */
public class Workspace extends PagedView implements DragSource, DragController.DragListener {

    private static final String TAG = "Workspace";
    public static final long CUSTOM_CONTENT_SCREEN_ID = -301;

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
        } else if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            onItemAddedToPage(child);
        }
    }

    // Page indicator, page mirrors and multi-select drags, icon colours,
    // wallpaper preview scrolling.

    /** The page added at the end during a drag, that items can be dropped on to make a new page. */
    public static final long EXTRA_EMPTY_SCREEN_ID = -201;

    /** The x distance of the last touch move, in px; positive when the pages scroll right. */
    public float mDeltaX;
    private float mLastTouchX;
    private float mTouchDownX;
    private boolean mMirrorOrderingLock;
    private final ArrayList<CellLayout.CellInfo> mDragList = new ArrayList<>();
    private List<DropTarget.DragObject> mDragObjects;
    private final WallpaperOffset mWallpaperOffset = new WallpaperOffset();

    /** Whether the custom content page (screen id -301) is the first page. */
    public boolean hasCustomContent() {
        return getScreenIdForPageIndex(0) == CUSTOM_CONTENT_SCREEN_ID;
    }

    public View getCustomScreen() {
        return hasCustomContent() ? mCustomContentPage : null;
    }

    /** A page added: the mirror strip and the indicator follow. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        WorkspaceMirror mirror = mLauncher.getWorkspaceMirror();
        if (mirror != null && !mMirrorOrderingLock) {
            mirror.onWorkspaceScreenInserted(child, indexOfChild(child), false);
        }
        updatePageIndicator();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == mCustomContentPage) {
            // The shown screen stays: its page index moves down by one.
            hideCustomContent();
            mCurrentPage = Math.max(0, mCurrentPage - 1);
        }
        WorkspaceMirror mirror = mLauncher.getWorkspaceMirror();
        if (mirror != null && !mMirrorOrderingLock) {
            mirror.onWorkspaceScreenRemoved(child);
        }
        updatePageIndicator();
    }

    /** While set, pages moved to follow the mirror strip's order are not mirrored again. */
    public void setMirrorOrderingLock(boolean lock) {
        mMirrorOrderingLock = lock;
    }

    /** The pages were put in a new order: the screen order follows them, in the database too. */
    @Override
    public void onEndReordering() {
        super.onEndReordering();
        mScreenOrder.clear();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == mCustomContentPage) {
                mScreenOrder.add(CUSTOM_CONTENT_SCREEN_ID);
            }
            for (HashMap.Entry<Long, CellLayout> e : mWorkspaceScreens.entrySet()) {
                if (e.getValue() == getChildAt(i)) {
                    mScreenOrder.add(e.getKey());
                }
            }
        }
        saveScreenOrder();
    }

    private void saveScreenOrder() {
        ArrayList<Long> screens = new ArrayList<>(mScreenOrder);
        screens.remove(EXTRA_EMPTY_SCREEN_ID);
        screens.remove(CUSTOM_CONTENT_SCREEN_ID);
        mLauncher.getModelWriter().updateWorkspaceScreenOrder(screens);
    }

    @Override
    protected void notifyPageSwitchListener(int prevPage) {
        super.notifyPageSwitchListener(prevPage);
        PageIndicator indicator = getPageIndicator();
        if (indicator != null) {
            indicator.setActiveMarker(getCurrentPage());
            indicator.setContentDescription(getPageIndicatorDescription());
        }
        WorkspaceMirror mirror = mLauncher.getWorkspaceMirror();
        if (mirror != null) {
            mirror.onCurrentPageScreenChange(getCurrentPage());
        }
    }

    public PageIndicator getPageIndicator() {
        return (PageIndicator) mLauncher.findViewById(R.id.page_indicator);
    }

    private void updatePageIndicator() {
        PageIndicatorDragDots indicator = (PageIndicatorDragDots) getPageIndicator();
        if (indicator != null) {
            indicator.setDragDotsMarkersCount(getChildCount());
            indicator.setActiveMarker(getCurrentPage());
            indicator.setContentDescription(getPageIndicatorDescription());
        }
    }

    /** The marker of a page: the custom content page has its own, in the indicator's colour. */
    public PageIndicator.PageMarkerResources getPageIndicatorMarker(int pageIndex) {
        boolean black = PageIndicator.getIndicatorColor() == android.graphics.Color.BLACK;
        if (getScreenIdForPageIndex(pageIndex) == CUSTOM_CONTENT_SCREEN_ID) {
            return new PageIndicator.PageMarkerResources(black ? R.drawable.ic_negative_black : R.drawable.ic_negative);
        }
        return new PageIndicator.PageMarkerResources(
                black ? R.drawable.page_indicator_marker_black : R.drawable.page_indicator_marker);
    }

    /** The page indicator takes no clicks of its own here. */
    public OnClickListener getPageIndicatorClickListener() {
        return null;
    }

    public CharSequence getPageIndicatorDescription() {
        return getContext().getString(R.string.workspace_scroll_format, getCurrentPage() + 1, getChildCount());
    }

    public boolean isInOverviewMode() {
        return mState == State.OVERVIEW;
    }

    /** Gives the labels of the icons and folders on the pages the colour. */
    public void setAllIconColor(int color) {
        for (CellLayout page : mWorkspaceScreens.values()) {
            ShortcutAndWidgetContainer items = page.getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                View item = items.getChildAt(i);
                if (item instanceof BubbleTextView) {
                    ((BubbleTextView) item).setTextColor(color);
                } else if (item instanceof FolderIcon) {
                    ((FolderIcon) item).getFolderName().setTextColor(color);
                }
            }
        }
    }

    /** A page item takes the wallpaper's label colour, and is picked by long press or, in multi-select mode, by tap. */
    private void onItemAddedToPage(View child) {
        mLauncher.getColorfulChanger().changeIconViewColor(child);
        if (child instanceof SelectableBubbleTextView) {
            child.setOnLongClickListener(mLauncher);
            ((SelectableBubbleTextView) child).enterSelectableMode(mLauncher.isMultiSelectMode());
        }
    }

    /** Drags the icons from their pages, letting go of their cells; the primary one, under the finger, is the last. */
    public void startDrag(List<View> icons) {
        mDragList.clear();
        for (View icon : icons) {
            mDragList.add(new CellLayout.CellInfo(icon, (ItemInfo) icon.getTag()));
        }
        Rect r = new Rect();
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(icons.get(icons.size() - 1), r);
        mLauncher.getDragController().startDrag(icons, this, r.centerX(), r.centerY(), new DragOptions());
        for (View icon : icons) {
            icon.setVisibility(INVISIBLE);
            getParentCellLayoutForView(icon).markCellsAsUnoccupiedForView(icon);
        }
    }

    /** The page item of a dragged item, with its screen and span; null if it is not dragged. */
    public CellLayout.CellInfo getCellInfoFromDragList(ItemInfo info) {
        for (CellLayout.CellInfo cellInfo : mDragList) {
            if (cellInfo.cell.getTag() == info) {
                return cellInfo;
            }
        }
        return null;
    }

    /** A drag adds an empty page at the end, for a drop that makes a new page. */
    @Override
    public void onDragStart(List<DropTarget.DragObject> dragObjects, DragOptions options) {
        mDragObjects = dragObjects;
        if (!mWorkspaceScreens.containsKey(EXTRA_EMPTY_SCREEN_ID)) {
            insertNewWorkspaceScreen(EXTRA_EMPTY_SCREEN_ID, getChildCount()).showNewPagePlusView(true);
        }
    }

    /** Items that no target took show again at their cells; the empty page goes; new pages are saved. */
    @Override
    public void onDragEnd() {
        for (DropTarget.DragObject d : mDragObjects) {
            CellLayout.CellInfo cellInfo = getCellInfoFromDragList(d.dragInfo);
            if (!d.isTruelyAccepted && cellInfo != null) {
                cellInfo.cell.setVisibility(VISIBLE);
                getParentCellLayoutForView(cellInfo.cell).markCellsAsOccupiedForView(cellInfo.cell);
            }
        }
        mDragList.clear();
        CellLayout extra = mWorkspaceScreens.remove(EXTRA_EMPTY_SCREEN_ID);
        if (extra != null) {
            mScreenOrder.remove(EXTRA_EMPTY_SCREEN_ID);
            removeView(extra);
            setCurrentPage(Math.min(getCurrentPage(), getChildCount() - 1));
        }
        if (!mScreenOrder.equals(LauncherModel.loadWorkspaceScreensDb(getContext()))) {
            saveScreenOrder();
        }
    }

    /** Makes the empty page a real one, with a new screen id, and saves the pages; returns the id. */
    public long commitExtraEmptyScreen() {
        CellLayout page = mWorkspaceScreens.remove(EXTRA_EMPTY_SCREEN_ID);
        long screenId = LauncherSettings.Settings.call(getContext().getContentResolver(),
                LauncherSettings.Settings.METHOD_NEW_SCREEN_ID).getLong(LauncherSettings.Settings.EXTRA_VALUE);
        mWorkspaceScreens.put(screenId, page);
        mScreenOrder.set(mScreenOrder.indexOf(EXTRA_EMPTY_SCREEN_ID), screenId);
        page.showNewPagePlusView(false);
        saveScreenOrder();
        return screenId;
    }

    public void onNoCellFound(View dropTargetLayout) {
        Toast.makeText(getContext(), R.string.out_of_space, Toast.LENGTH_SHORT).show();
    }

    public int getSnapDuration() {
        return PAGE_SNAP_DURATION;
    }

    /** Hides the icons of the pages and the hotseat, and the indicator, as for a lock screen preview. */
    public void hideWorkspaceIcon() {
        setWorkspaceIconVisibility(INVISIBLE);
    }

    public void showWorkspaceIcon() {
        setWorkspaceIconVisibility(VISIBLE);
    }

    private void setWorkspaceIconVisibility(int visibility) {
        for (CellLayout page : mWorkspaceScreens.values()) {
            page.getShortcutsAndWidgets().setVisibility(visibility);
        }
        mLauncher.getHotseat().setVisibility(visibility);
        getPageIndicator().setVisibility(visibility);
    }

    /** Touches also move the wallpaper preview, when the launcher shows one; a tap switches it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mDeltaX = ev.getActionMasked() == MotionEvent.ACTION_MOVE ? mLastTouchX - ev.getX() : 0;
        mLastTouchX = ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchDownX = ev.getX();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        WallpaperPreviewScrollController controller = mLauncher.getWallpaperPreviewScrollController();
        controller.onPreviewScrollEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(ev.getX() - mTouchDownX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            controller.onWallpaperPreviewTap();
        }
        return handled;
    }

    public WallpaperOffset getWallpaperOffset() {
        return mWallpaperOffset;
    }

    /** Keeps the system wallpaper's offset with the scroll of the pages. */
    public class WallpaperOffset {
        public void syncWithScroll() {
            int max = getScrollForPage(getChildCount() - 1);
            if (getWindowToken() != null) {
                WallpaperManager.getInstance(getContext()).setWallpaperOffsets(getWindowToken(),
                        max > 0 ? Utilities.boundToRange(getScrollX(), 0, max) / (float) max : 0.5f, 0.5f);
            }
        }
    }

    // The home grid editor (util.GridBackUpUtils) previews, undoes and commits grid changes on the pages.

    /** Gives every page a grid of x columns and y rows; the items keep their cells. */
    public void changeGridSize(int x, int y) {
        for (CellLayout page : mWorkspaceScreens.values()) {
            page.setGridSize(x, y);
        }
    }

    /** Adds a page with a grid of col columns and row rows, for the preview of a grid change. */
    public void insertNewWorkspaceScreenWhenHomeEditor(long screenId, int insertIndex, int row, int col) {
        insertNewWorkspaceScreen(screenId, insertIndex).setGridSize(col, row);
    }

    /** Removes the pages without items; with keepOne a workspace with no items keeps its first page. */
    public void stripEmptyScreens(boolean keepOne) {
        for (long screenId : new ArrayList<>(mScreenOrder)) {
            CellLayout page = mWorkspaceScreens.get(screenId);
            if (screenId != CUSTOM_CONTENT_SCREEN_ID && page.getShortcutsAndWidgets().getChildCount() == 0
                    && !(keepOne && mWorkspaceScreens.size() == 1)) {
                removeView(page);
                mScreenOrder.remove(screenId);
                mWorkspaceScreens.remove(screenId);
            }
        }
        setCurrentPage(Math.min(getCurrentPage(), Math.max(0, getChildCount() - 1)));
    }

    /** Marks each page's taken cells anew from where its items are. */
    public void markOccupancyByChild() {
        for (CellLayout page : mWorkspaceScreens.values()) {
            page.markOccupancyByChild();
        }
    }

    // The search transition (allapps.SearchTransitionController) moves and fades these.

    public enum State { NORMAL, OVERVIEW }

    public enum Direction { X, Y }

    private State mState = State.NORMAL;

    public State getState() {
        return mState;
    }

    /** In a mode (overview) whose own gestures take the swipes. */
    public boolean workspaceInModalState() {
        return mState != State.NORMAL;
    }

    /** A swipe took the touch: a long press waiting on an icon is dropped. */
    public void clearPendingAction() {
        cancelLongPress();
    }

    public void setHotseatTranslationAndAlpha(Direction direction, float translation, float alpha) {
        Hotseat hotseat = mLauncher.getHotseat();
        if (direction == Direction.Y) {
            hotseat.setTranslationY(translation);
        } else {
            hotseat.setTranslationX(translation);
        }
        hotseat.setAlpha(alpha);
    }

    public void setWorkspaceYTranslationAndAlpha(float translation, float alpha) {
        setTranslationY(translation);
        setAlpha(alpha);
    }

    /** Shows the page indicator's caret, the all-apps handle, in drawer mode only: home-only mode binds no drawer. */
    public void resetCaretDrawable() {
        getPageIndicator().getAllAppsHandle().setVisibility(
                LauncherModeManager.getInstance(mLauncher).isDrawerMode() ? VISIBLE : INVISIBLE);
    }

    /** Whether the custom content page (left of home) is shown or being scrolled to. */
    public boolean isOnOrMovingToCustomContent() {
        return getScreenIdForPageIndex(getNextPage()) == CUSTOM_CONTENT_SCREEN_ID;
    }

    /**
     * The wallpaper blur under the search page; blurProgress 0..1. The blur view is the custom
     * page's (customcontent.LauncherBlurBackground), which joins here when it builds.
     */
    public void updateWallpaperBlurBg(float blurProgress, boolean saveImage) {
        mLauncher.getBlurBackground().updateWallpaperBlurBg(blurProgress, 0, saveImage);
    }

    // The custom content page: the first page, left of the home screen, under the screen id
    // CUSTOM_CONTENT_SCREEN_ID. Its callbacks learn when it is shown, hidden and scrolled to.

    private FrameLayout mCustomContentPage;
    private View mCustomContent;
    private Launcher.CustomContentCallbacks mCustomContentCallbacks;
    private boolean mCustomContentShowing;

    /**
     * Adds the custom content page as the first page; the shown screen stays. Returns whether
     * the page got back the content that it had before the screens were rebound.
     */
    public boolean createCustomContentContainer() {
        mCustomContentPage = new FrameLayout(getContext());
        mScreenOrder.add(0, CUSTOM_CONTENT_SCREEN_ID);
        addView(mCustomContentPage, 0);
        setCurrentPage(getCurrentPage() + 1);
        if (mCustomContent == null) {
            return false;
        }
        addToCustomContentPage(mCustomContent, mCustomContentCallbacks);
        return true;
    }

    public void addToCustomContentPage(View customContent, Launcher.CustomContentCallbacks callbacks) {
        if (!hasCustomContent()) {
            throw new RuntimeException("There is no custom content page");
        }
        if (customContent.getParent() != null) {
            ((ViewGroup) customContent.getParent()).removeView(customContent);
        }
        mCustomContentPage.removeAllViews();
        mCustomContentPage.addView(customContent);
        mCustomContent = customContent;
        mCustomContentCallbacks = callbacks;
    }

    /** Removes the page and forgets its content. */
    public void removeCustomContentPage() {
        if (hasCustomContent()) {
            mScreenOrder.remove(0);
            removeViewAt(0);
            mCustomContent = null;
            mCustomContentCallbacks = null;
        }
    }

    public boolean isOnCustomContentPage() {
        return hasCustomContent() && getScrollX() <= getScrollForPage(0);
    }

    /** Tells the page that it is shown, when it is the current page. */
    public void showCustomContentIfCurrent(boolean fromResume) {
        if (mCustomContentCallbacks != null && !mCustomContentShowing && isOnCustomContentPage()) {
            mCustomContentShowing = true;
            mCustomContentCallbacks.onShow(fromResume);
        }
    }

    public void hideCustomContent() {
        if (mCustomContentCallbacks != null && mCustomContentShowing) {
            mCustomContentShowing = false;
            mCustomContentCallbacks.onHide();
        }
    }

    /** Apps were installed, updated or removed: the page's cards hear it. */
    public void onPackageChange() {
        if (mCustomContentCallbacks != null) {
            mCustomContentCallbacks.onPackageChange();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCustomContentCallbacks == null || !hasCustomContent() || getChildCount() < 2) {
            return;
        }
        int homeScroll = getScrollForPage(1);
        float progress = homeScroll <= 0 ? 0 : 1 - Math.max(0, Math.min(1, l / (float) homeScroll));
        mCustomContentCallbacks.onScrollProgressChanged(progress);
        // The page lies at the wallpaper's left end (offset 0).
        mLauncher.getBlurBackground().updateWallpaperBlurBg(progress, 0, true);
        if (progress >= 1) {
            showCustomContentIfCurrent(false);
        } else if (progress <= 0) {
            hideCustomContent();
        }
    }
}
