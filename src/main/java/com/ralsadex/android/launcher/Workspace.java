package com.ralsadex.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen: one CellLayout page per workspace screen, in the screens' order, holding the
 * items bound on them. Hotseat items go to the Hotseat's CellLayout.
 */
public class Workspace extends PagedView {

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

    public View getPageIndicator() {
        return mLauncher.findViewById(R.id.page_indicator);
    }

    /** Rests the page indicator's caret; this page indicator has none yet. */
    public void resetCaretDrawable() {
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

    public boolean hasCustomContent() {
        return getScreenIdForPageIndex(0) == CUSTOM_CONTENT_SCREEN_ID;
    }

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

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == mCustomContentPage) {
            // The shown screen stays: its page index moves down by one.
            hideCustomContent();
            mCurrentPage = Math.max(0, mCurrentPage - 1);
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
