/*
 * Derives every pixel measurement of the launcher's home screen for one display size and
 * orientation: icon, cell, hotseat, folder, all-apps and page-indicator sizes, plus the workspace
 * padding that frames them. The constructor reads dimensions from an orientation-forced resource
 * context, picks the usable width and height, then runs the sizing chain updateAvailableDimensions
 * → updateIconSize → updateAvailableFolderCellDimensions, which shrinks icons and folder cells
 * until the grid fits. The padding getters and getCellSize read the current window insets
 * (mInsets), the notch height and the sizes already computed, so results depend on updateInsets
 * and updateNotch having been called first. layout() applies all these values to the launcher's
 * views and then notifies the registered listeners.
 */
package com.ralsadex.android.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.ralsadex.android.launcher.badge.BadgeRenderer;
import com.ralsadex.android.launcher.fcm.FCMUtils;
import com.ralsadex.android.launcher.util.NotchUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds one size/orientation layout; the mutable int fields are recomputed during construction,
 * and layout() pushes them onto views.
 */
public class DeviceProfile {

    private static final String TAG = "DeviceProfile";

    // Device type
    public final boolean isTablet;
    public final boolean isLargeTablet;
    public final boolean isPhone;

    /**
     * Raw display size passed to the constructor; getCurrentWidth/getCurrentHeight reorder it by
     * orientation.
     */
    public final int widthPx;
    public final int heightPx;
    /**
     * Long side divided by short side, so it is always at least 1; e.g. 1080x2340 gives 2.1667.
     */
    public final float heightWidthProportion;

    // Orientation
    public final boolean isLandscape;
    /**
     * Read from a resource boolean; together with isLandscape it decides isVerticalBarLayout(),
     * which moves the hotseat to a side column.
     */
    public final boolean transposeLayoutWithOrientation;

    /**
     * Default widget padding from AppWidgetHostView for this launcher's own component, resolved in
     * the orientation-forced context.
     */
    public final Rect defaultWidgetPadding;
    /**
     * Shared grid description supplying row, column, hotseat and folder counts plus base dp sizes;
     * it also holds the portrait and landscape profiles that inMultiWindowMode compares against.
     */
    public final InvariantDeviceProfile inv;

    // Device properties in current orientation
    public final int availableWidthPx;
    /**
     * Usable height for the orientation; every fit check in the sizing chain measures against this
     * and availableWidthPx.
     */
    public final int availableHeightPx;
    public final int edgeMarginPx;
    /**
     * Zero in the vertical bar layout, otherwise edgeMarginPx; used as the left/right workspace
     * margin on phones.
     */
    private final int desiredWorkspaceLeftRightMarginPx;
    public final int cellLayoutPaddingLeftRightPx;
    public final int cellLayoutBottomPaddingPx;
    /**
     * dropbar margin in notch mode
     */
    public final int notchModeDropBarMarginPx;
    /**
     * small dropbar margin under the large notch mode
     */
    public final int smallNotchModeDropBarMarginPx;
    /**
     * Read from resources and stored here; no method in this class reads it.
     */
    public final int dropTargetVerticalPaddingLeft;
    public final int cellLayoutOverviewBottomPaddingPx;
    public final int cellLayoutOverviewLeftPaddingPx;
    public final int pageIndicatorHeightPx;
    /**
     * Page indicator height used when there is a bottom inset; see getPageIndicatorPx.
     */
    private int pageIndicatorSizePx;
    /**
     * Page indicator height used when the bottom inset is zero, and always for widget padding.
     */
    private int pageIndicatorSizeWithoutNavBarPx;
    private final int pageIndicatorLandLeftNavBarGutterPx;
    private final int pageIndicatorLandRightNavBarGutterPx;
    /**
     * Left margin given to the page indicator views in the vertical bar layout when there is no
     * left inset.
     */
    private final int pageIndicatorLandWorkspaceOffsetPx;
    private final int defaultPageSpacingPx;
    private final int topWorkspacePadding;
    private final int overviewModeMinIconZoneHeightPx;
    private final int overviewModeMaxIconZoneHeightPx;
    private final int overviewModeBarItemWidthPx;
    private final int overviewModeBarSpacerWidthPx;
    /**
     * Fraction of available height given to the overview button bar; a resource integer percentage
     * divided by 100, e.g. 12 becomes 0.12.
     */
    private final float overviewModeIconZoneRatio;
    /**
     * Resource percentage divided by 100, so 70 becomes 0.7.
     */
    public final float overviewModeShrinkFactor;

    // Workspace
    public int iconSizePx;
    public int iconTextSizePx;
    public int iconDrawablePaddingPx;
    /**
     * Unscaled padding between icon and label; updateIconSize scales this value, so repeated
     * scaling always starts from the original.
     */
    public int iconDrawablePaddingOriginalPx;
    public int cellWidthPx;
    public int cellHeightPx;
    public int workspaceCellPaddingXPx;
    /**
     * Base drop target bar height; getDropTargetBarSize returns the notch height instead whenever
     * a notch is present.
     */
    public int dropTargetBarSizePx;
    public final int workspaceSpringLoadedBottomSpace;
    /**
     * In the vertical bar layout this is the hotseat's width, otherwise its height; the
     * constructor may enlarge it on tall phones.
     */
    public int hotseatBarSizePx;
    /**
     * Scale applied to the workspace in spring-loaded mode; it is 1 whenever a notch is present.
     */
    public float workspaceSpringLoadShrinkFactor;

    // Hotseat
    public int hotseatCellHeightPx;

    // All apps
    public int allAppsIconSizePx;
    public int allAppsIconPaddingTop;
    public float allAppsIconTextSizePx;
    public int allAppsIconDrawablePaddingPx;
    public int allAppsCellHeightPx;
    /**
     * Both column counts are fixed at 4 by updateAppsViewNumCols and stay 0 until it runs.
     */
    public int allAppsNumCols;
    public int allAppsNumPredictiveCols;
    /**
     * Icon size minus a resource percentage and a fixed scale-down; computed once at the end of
     * the constructor.
     */
    public int allAppsButtonVisualSize;

    // Folder
    public int folderIconSizePx;
    public int folderIconPreviewPadding;
    /**
     * The negative of the icon drawable padding, so the folder icon grows by that padding on each
     * side.
     */
    public int folderBackgroundOffset;
    public int folderCellHeightPx;
    public int folderCellWidthPx;
    public int folderChildIconSizePx;
    public int folderChildTextSizePx;
    public int folderChildDrawablePaddingPx;

    // Insets
    private Rect mInsets = new Rect();

    // Notch
    public int notchHeight;
    /**
     * Only read by getNotchWidth, which ignores it unless notchHeight is positive.
     */
    public Rect notchRect;

    // For Hotseat
    public int hotseatBarTopPaddingPx;
    public int hotseatBarBottomPaddingPx;
    public int hotseatBarLeftNavBarRightPaddingPx;
    public int hotseatBarRightNavBarRightPaddingPx;
    public int hotseatBarLeftNavBarLeftPaddingPx;
    public int hotseatBarRightNavBarLeftPaddingPx;
    public final int dragHelpHintTopMargin;
    /**
     * Icon label single line
     */
    public boolean isSingleLine = true;

    /**
     * Set to (1, 1) for normal profiles; getMultiWindowProfile overwrites it with the cell-size
     * ratio of the smaller profile.
     */
    public final PointF appWidgetScale = new PointF(1.0f, 1.0f);
    /**
     * Notified in reverse order by layout() when asked; the add and remove methods keep out
     * duplicates.
     */
    private ArrayList<LauncherLayoutChangeListener> mListeners = new ArrayList<>();

    /**
     * Long-to-short side ratio at or above which a phone counts as tall and gets a larger hotseat.
     */
    private static final float TALL_DEVICE_ASPECT_RATIO_THRESHOLD = 2f;

    // Badges
    public BadgeRenderer mBadgeRenderer;

    /**
     * Caps tablet horizontal workspace padding at 14% of screen width.
     */
    private static final float MAX_HORIZONTAL_PADDING_PERCENT = 0.14f;
    /**
     * Subtracted from the navigation bar height to set the home grid stub's bottom margin when
     * there is no bottom inset.
     */
    public final int mHomeGridStubPaddingBottom;

    /**
     * Callback fired after layout() has re-applied sizes, when it is called with notifyListeners
     * set.
     */
    public static interface LauncherLayoutChangeListener {
        void onLauncherLayoutChanged();
    }

    /**
     * Reads all fixed dimensions first, then picks the usable area and sizes the grid. Fields must
     * be filled in this order because the sizing chain reads the padding getters, which in turn
     * read hotseatBarSizePx and the page indicator sizes.
     */
    public DeviceProfile(Context context, InvariantDeviceProfile inv,
                  Point minSize, Point maxSize,
                  int width, int height, boolean isLandscape) {

        // Notch height is needed before sizing, because the phone top padding and
        // getDropTargetBarSize both depend on it.
        notchHeight = NotchUtils.getNotchHight();
        this.inv = inv;
        this.isLandscape = isLandscape;

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        mHomeGridStubPaddingBottom = res.getDimensionPixelSize(R.dimen.home_grid_stub_padding_bottom);
        isTablet = res.getBoolean(R.bool.is_tablet);
        isLargeTablet = res.getBoolean(R.bool.is_large_tablet);

        // A device counts as a phone only when neither tablet flag is set.
        isPhone = !isTablet && !isLargeTablet;
        transposeLayoutWithOrientation =
                res.getBoolean(R.bool.hotseat_transpose_layout_with_orientation);

        // isLandscape and transposeLayoutWithOrientation are assigned above because
        // isVerticalBarLayout reads them; the context forces landscape or portrait so the
        // orientation-qualified dimensions match the chosen layout, not the device's current
        // rotation.
        Context ctx = getContext(context, isVerticalBarLayout() ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT);
        Resources wRes = ctx.getResources();

        defaultWidgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(ctx,
                new ComponentName(ctx.getPackageName(), getClass().getName()), null);

        edgeMarginPx = wRes.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
        // The vertical bar layout has no side workspace margin; the hotseat column and page
        // indicator gutters supply that spacing instead.
        desiredWorkspaceLeftRightMarginPx = isVerticalBarLayout() ? 0 : edgeMarginPx;
        pageIndicatorHeightPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);
        cellLayoutPaddingLeftRightPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_cell_layout_padding);
        cellLayoutBottomPaddingPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_cell_layout_bottom_padding);
        notchModeDropBarMarginPx = wRes.getDimensionPixelSize(R.dimen.notch_mode_dropbar_margin);
        smallNotchModeDropBarMarginPx =
                wRes.getDimensionPixelSize(R.dimen.small_notch_mode_dropbar_margin);
        dropTargetVerticalPaddingLeft =
                wRes.getDimensionPixelSize(R.dimen.drop_target_vertical_padding_left);
        cellLayoutOverviewBottomPaddingPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_cell_layout_overver_bottom_padding);
        cellLayoutOverviewLeftPaddingPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_cell_layout_overver_padding);
        pageIndicatorSizePx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_min_page_indicator_size);
        pageIndicatorSizeWithoutNavBarPx = wRes.getDimensionPixelSize(R.dimen.dynamic_grid_max_page_indicator_size);
        pageIndicatorLandLeftNavBarGutterPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_land_left_nav_bar_gutter_width);
        pageIndicatorLandRightNavBarGutterPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_land_right_nav_bar_gutter_width);
        pageIndicatorLandWorkspaceOffsetPx =
                wRes.getDimensionPixelSize(R.dimen.all_apps_caret_workspace_offset);
        defaultPageSpacingPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_workspace_page_spacing);
        topWorkspacePadding =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_workspace_top_padding);
        overviewModeMinIconZoneHeightPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_overview_min_icon_zone_height);
        overviewModeMaxIconZoneHeightPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_overview_max_icon_zone_height);

        overviewModeBarItemWidthPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_overview_bar_item_width);
        overviewModeBarSpacerWidthPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_overview_bar_spacer_width);
        // Integer division would truncate, so the cast to float comes before dividing by 100.
        overviewModeIconZoneRatio = (float) wRes.getInteger(R.integer.config_dynamic_grid_overview_icon_zone_percentage) / 100;

        overviewModeShrinkFactor =
                (float) wRes.getInteger(R.integer.config_workspaceOverviewShrinkPercentage) / 100;
        iconDrawablePaddingOriginalPx = wRes.getDimensionPixelSize(R.dimen.dynamic_grid_icon_drawable_padding);
        dropTargetBarSizePx = wRes.getDimensionPixelSize(R.dimen.dynamic_grid_drop_target_size);

        workspaceSpringLoadedBottomSpace =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_min_spring_loaded_space);
        workspaceCellPaddingXPx = wRes.getDimensionPixelSize(R.dimen.dynamic_grid_cell_padding_x);
        allAppsIconPaddingTop =
                wRes.getDimensionPixelSize(R.dimen.all_apps_cell_padding_top);
        hotseatBarTopPaddingPx = wRes.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_top_padding);
        hotseatBarBottomPaddingPx = wRes.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_bottom_padding);
        hotseatBarLeftNavBarRightPaddingPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_land_left_nav_bar_right_padding);
        hotseatBarRightNavBarRightPaddingPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_land_right_nav_bar_right_padding);
        hotseatBarLeftNavBarLeftPaddingPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_land_left_nav_bar_left_padding);
        hotseatBarRightNavBarLeftPaddingPx =
                wRes.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_land_right_nav_bar_left_padding);
        // In the vertical bar layout this starts as the icon size converted from dp, and
        // updateIconSize later overwrites it with the scaled iconSizePx; otherwise it is the
        // hotseat dimension plus top and bottom padding.
        hotseatBarSizePx = isVerticalBarLayout() ?
            Utilities.pxFromDp(inv.iconSize, dm):
            (wRes.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_size)) + hotseatBarTopPaddingPx + hotseatBarBottomPaddingPx;
        dragHelpHintTopMargin = wRes.getDimensionPixelSize(R.dimen.drag_help_hint_top_margin);
        // Must be read before updateAvailableDimensions, because the line count it gives sets the
        // cell, all-apps and folder label heights.
        isSingleLine = FCMUtils.getInstance(ctx).getBoolean(
                "def_launcher_icon_name_is_single_line");

        this.widthPx = width;
        this.heightPx = height;
        heightWidthProportion = this.widthPx < this.heightPx ? (float) this.heightPx / this.widthPx : (float) this.widthPx / this.heightPx;

        // Landscape takes the widest width and the shortest height the window can have, and
        // portrait the reverse; e.g. with minSize 1080x1800 and maxSize 1920x1000, portrait uses
        // 1080x1000.
        if (isLandscape) {
            availableWidthPx = maxSize.x;
            availableHeightPx = minSize.y;
        } else {
            availableWidthPx = minSize.x;
            availableHeightPx = maxSize.y;
        }

        // First full sizing pass; it fills the icon, cell, hotseat and folder fields that
        // getCellSize and the padding getters read.
        updateAvailableDimensions(dm, wRes);

        float aspectRatio = (float) Math.max(this.widthPx, this.heightPx) / Math.min(this.widthPx, this.heightPx);
        // e.g. 1080x2340 gives 2.1667, which meets the 2.0 threshold, while 1080x1920 (1.78) does
        // not.
        boolean isTallDevice =  Float.compare(aspectRatio, TALL_DEVICE_ASPECT_RATIO_THRESHOLD) >= 0;

        // On tall portrait-style phones a tenth of the cell's leftover height goes to the hotseat,
        // e.g. cell height 300, icon 150, padding 20 leaves 130, so the hotseat grows by 13px. The
        // sizing pass then runs again, because the larger hotseat shrinks the workspace height.
        if (!isVerticalBarLayout() && isPhone && isTallDevice) {
            final Point size = getCellSize();
            int remainingHeight = size.y - iconSizePx - iconDrawablePaddingPx;
            hotseatBarSizePx += remainingHeight / 10;
            updateAvailableDimensions(dm, wRes);
        }

        // Both steps come last, because they read the final iconSizePx.
        computeAllAppsButtonSize(ctx);
        mBadgeRenderer = new BadgeRenderer(ctx, iconSizePx);
    }

    /**
     * Builds a second profile for a smaller window. mwSize is clamped in place to this profile's
     * available size, so the caller's Point is changed too.
     */
    DeviceProfile getMultiWindowProfile(Context context, Point mwSize) {
        mwSize.set(Math.min(availableWidthPx, mwSize.x),
                Math.min(availableHeightPx, mwSize.y));

        // The same size is passed as min and max, so the new profile's available area is exactly
        // the clamped window.
        DeviceProfile profile = new DeviceProfile(context, inv, mwSize, mwSize,
                mwSize.x, mwSize.y, isLandscape);

        // We scale the widgets to match the multi-window context
        float scaleX = (float) profile.getCellSize().x / getCellSize().x;
        // Widget scale per axis is the ratio of cell sizes; e.g. cells 200x300 shrinking to
        // 200x150 give (1.0, 0.5).
        float scaleY = (float) profile.getCellSize().y / getCellSize().y;
        profile.appWidgetScale.set(scaleX, scaleY);

        return profile;
    }

    /**
     * Ignores a listener that is already registered, so each one is notified at most once per
     * layout.
     */
    public void addLauncherLayoutChangedListener(LauncherLayoutChangeListener listener) {
        if(!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Does nothing when the listener is not registered.
     */
    public void removeLauncherLayoutChangedListener(LauncherLayoutChangeListener listener) {
        if(mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Used in the vertical bar layout, where workspace labels are dropped: text size and padding
     * become 0 and the cell is just the icon. The all-apps cell height is rebuilt with the
     * drawable padding counted twice above and twice below.
     */
    private void adjustToHideWorkspaceLabels() {
        iconTextSizePx = 0;
        iconDrawablePaddingPx = 0;
        cellHeightPx = iconSizePx;
        // Called only from the vertical bar branch of updateIconSize, so the multiplier is 2
        // there; e.g. padding 8 gives 16, adding 32 to the cell height.
        int verticalMultiLinePadding = allAppsIconDrawablePaddingPx * (isVerticalBarLayout() ? 2 : 1);
        allAppsCellHeightPx = allAppsIconSizePx + allAppsIconDrawablePaddingPx
                + Utilities.calculateTextHeight(allAppsIconTextSizePx) + verticalMultiLinePadding * 2;
    }

    /**
     * e.g. icon 150px with a 10% setting gives 135, then the scale-down dimension is subtracted.
     */
    private void computeAllAppsButtonSize(Context context) {
        float padding = context.getResources().getInteger(R.integer.config_allAppsButtonPaddingPercent) / 100f;
        allAppsButtonVisualSize = (int) (iconSizePx * (1f - padding))
                - context.getResources().getDimensionPixelSize(R.dimen.all_apps_button_scale_down);
    }

    /**
     * Sizes icons at full scale, then shrinks them just enough that all rows fit; e.g. 5 rows of
     * 300px need 1500 but only 1200 are free, so icons are recomputed at scale 0.8. Folder cells
     * are sized after that, from the final values.
     */
    private void updateAvailableDimensions(DisplayMetrics dm, Resources res) {
        updateIconSize(1f, res, dm);

        // Check to see if the icons fit within the available height.
        float usedHeight = (cellHeightPx * inv.numRows);
        // The workspace padding includes hotseatBarSizePx and the page indicator height, so both
        // must be set before this call.
        float maxHeight = (availableHeightPx - getTotalWorkspacePadding().y);
        if (usedHeight > maxHeight) {
            float scale = maxHeight / usedHeight;
            updateIconSize(scale, res, dm);
        }

        updateAvailableFolderCellDimensions(dm, res);
    }

    /**
     * Computes icon, text and padding sizes at the given scale, then derives every dependent size:
     * workspace cell, all-apps cell, hotseat, spring-load shrink and folder icon. getCellSize is
     * called partway through, so it sees the fields exactly as they stand at that point.
     */
    private void updateIconSize(float scale, Resources res, DisplayMetrics dm) {
        iconSizePx = (int) (Utilities.pxFromDp(isVerticalBarLayout() ?
                inv.landscapeIconSize : inv.iconSize, dm) * scale);
        iconTextSizePx = (int) (Utilities.pxFromDp(inv.iconTextSize, dm) * scale);
        iconDrawablePaddingPx = (int) (iconDrawablePaddingOriginalPx * scale);

        // Two-line labels double the text height in the workspace cell and raise the all-apps
        // ratio below.
        int lineCount = isSingleLine ? 1 : 2;
        // Keep the drawable padding no larger than half of the space left in the cell
        // (outside the vertical bar layout and multi-window mode).
        cellHeightPx = iconSizePx + iconDrawablePaddingPx +
                (lineCount * Utilities.calculateTextHeight(iconTextSizePx));
        // Half of the cell space left after icon, padding and text; e.g. cell slot 320 and content
        // 240 (padding 60) give 40, so the padding is cut to 40 and the cell height drops by 20.
        // The cut applies only outside the vertical bar layout and outside multi-window mode.
        int unScaledCellHeight = (getCellSize().y - cellHeightPx)/2;
        if (iconDrawablePaddingPx > unScaledCellHeight
                && (!isVerticalBarLayout())
                && !inMultiWindowMode()) {
            cellHeightPx -= iconDrawablePaddingPx - unScaledCellHeight;
            iconDrawablePaddingPx = unScaledCellHeight;
        }
        cellWidthPx = iconSizePx + iconDrawablePaddingPx;

        allAppsIconTextSizePx = iconTextSizePx;
        allAppsIconSizePx = iconSizePx;
        allAppsIconDrawablePaddingPx = iconDrawablePaddingPx;
        // The all-apps label allows 1.0 text heights for one line and 2.2 for two lines.
        float heightToWidthRatio = lineCount == 1 ? 1f : 2.2f;
        int textHeight =
                (int) (heightToWidthRatio * Utilities.calculateTextHeight(allAppsIconTextSizePx));
        allAppsCellHeightPx = allAppsIconSizePx + textHeight + allAppsIconDrawablePaddingPx
                + allAppsIconPaddingTop * 2;

        // In the vertical bar layout labels are hidden and the hotseat column width follows the
        // icon size.
        if (isVerticalBarLayout()) {
            adjustToHideWorkspaceLabels();
        }

        if (isVerticalBarLayout()) {
            hotseatBarSizePx = iconSizePx;
        }
        hotseatCellHeightPx = iconSizePx;

        // The shrink factor is the smaller of the resource percentage and the fraction left after
        // reserving the drop bar plus bottom space; e.g. a workspace height of 1400 with 200
        // reserved allows at most 0.857. With a notch there is no shrink.
        if (!isVerticalBarLayout()) {
            final int workspaceHeight = availableHeightPx - hotseatBarSizePx - getPageIndicatorPx() - topWorkspacePadding;
            float springLoadedDropTargetHeight = getDropTargetBarSize()
                    + workspaceSpringLoadedBottomSpace;
            if(hasNotch()) {
                workspaceSpringLoadShrinkFactor = 1f;
            } else {
                workspaceSpringLoadShrinkFactor = Math.min(
                        (float) res.getInteger(R.integer.config_workspaceSpringLoadShrinkPercentage) / 100,
                        1f - springLoadedDropTargetHeight / (float) workspaceHeight);

            }
        } else {
            workspaceSpringLoadShrinkFactor =
                    (float) res.getInteger(R.integer.config_workspaceSpringLoadShrinkPercentage) / 100;
        }

        // The folder icon grows by the drawable padding on each side, e.g. icon 150 with padding
        // 10 gives 170.
        folderBackgroundOffset = -iconDrawablePaddingPx;
        folderIconSizePx = iconSizePx + (-folderBackgroundOffset * 2);
        folderIconPreviewPadding =
                res.getDimensionPixelSize(R.dimen.folder_preview_padding);
    }

    /**
     * Sizes folder cells at full scale, then only ever shrinks them, by the tighter of the height
     * and width ratios, so the open folder grid plus its label fits inside the workspace padding
     * and an edge margin.
     */
    private void updateAvailableFolderCellDimensions(DisplayMetrics dm, Resources res) {
        int padding = res.getDimensionPixelSize(R.dimen.folder_label_padding_top)
                + res.getDimensionPixelSize(R.dimen.folder_label_padding_bottom);
        int folderLabelHeight = padding + Utilities.calculateTextHeight(
                res.getDimension(R.dimen.folder_label_text_size));
        // We use this width as a guide, at the smaller cell sizes the margins should not shrink.
        updateFolderCellSize(1f, dm, res);

        // Don't let the folder get too close to the edges of the screen.
        int totalWMarginPx = edgeMarginPx;
        int totalHMarginPx = edgeMarginPx;

        // Check if the icons fit within the available height.
        float contentUsedHeight = folderCellHeightPx * inv.numFolderRows + folderLabelHeight;
        float contentMaxHeight = availableHeightPx - getTotalWorkspacePadding().y - totalHMarginPx;
        // e.g. 4 rows of 200px plus a 60px label need 860; with 774 free the height scale is 0.9.
        float scaleHeight = contentMaxHeight / contentUsedHeight;

        // Check if the cells fit within the available width.
        float contentUsedWidth = folderCellWidthPx * inv.numFolderColumns;
        float contentMaxWidth = availableWidthPx - getTotalWorkspacePadding().x - totalWMarginPx;
        float scaleWidth = contentMaxWidth / contentUsedWidth;

        float scale = Math.min(scaleHeight, scaleWidth);
        // A scale of 1 or more keeps the full-size cells; folders are never enlarged.
        if (scale < 1f) {
            updateFolderCellSize(scale, dm, res);
        }
    }

    /**
     * Folder child icons use the unscaled portrait dp icon size, regardless of the landscape icon
     * size used on the workspace.
     */
    private void updateFolderCellSize(float scale, DisplayMetrics dm, Resources res) {
        folderChildIconSizePx = (int) (Utilities.pxFromDp(inv.iconSize, dm) * scale);
        folderChildTextSizePx = (int) (Utilities.pxFromDp(inv.iconTextSize, dm) * scale);
        int lineCount = isSingleLine ? 1 : 2;
        // One-line labels take 1.0 text heights and two-line labels 1.5.
        float heightToWidthRatio = lineCount == 1 ? 0f : 0.5f;

        int textHeight = (int) ((1f + heightToWidthRatio) * Utilities.calculateTextHeight(folderChildTextSizePx));

        int paddingX = (int) (scale * res.getDimensionPixelSize(R.dimen.folder_cell_x_padding));
        int paddingY = (int) (scale * res.getDimensionPixelSize(R.dimen.folder_cell_y_padding));

        folderCellWidthPx = paddingX + folderChildIconSizePx + paddingX;
        folderCellHeightPx = paddingY + folderChildIconSizePx + paddingY + textHeight;

        // The leftover height is just the two Y paddings, so e.g. paddingY 12 gives 8; it is
        // floored at 0.
        folderChildDrawablePaddingPx = Math.max(0,
                (folderCellHeightPx - folderChildIconSizePx - textHeight) / 3);
    }

    /**
     * Copies the values into the shared rect, so later changes to the caller's Rect do not leak
     * in; the padding getters and layout() read the result.
     */
    public void updateInsets(Rect insets) {
        mInsets.set(insets);
    }

    public void updateAppsViewNumCols() {
        allAppsNumPredictiveCols = 4;
        allAppsNumCols = 4;
    }

    /**
     * Vertical bar layout gives a bar as wide as the drop target bar and as tall as the available
     * height minus both edge margins. On tablets the margin spreads leftover width over
     * 2*(columns+1) gaps, e.g. width 1600, edge 16 and 5 columns of 200 leave 568, which gives a
     * margin of 16+47=63 per side. Phones use the workspace margin minus the widget's right
     * padding.
     */
    public Point getSearchBarDimensForWidgetOpts() {
        if (isVerticalBarLayout()) {
            return new Point(getDropTargetBarSize(), availableHeightPx - edgeMarginPx * 2);
        }
        int lrMargins;
        if (isTablet) {
            int leftRightSpace = getCurrentWidth() - edgeMarginPx * 2 - inv.numColumns * cellWidthPx;
            // Space between columns and the workspace edge.
            lrMargins = edgeMarginPx + leftRightSpace / ((inv.numColumns + 1) * 2);
        } else {
            lrMargins = desiredWorkspaceLeftRightMarginPx - defaultWidgetPadding.right;
        }
        return new Point(availableWidthPx - lrMargins * 2, getDropTargetBarSize());
    }

    /**
     * Same as getSearchBarDimensForWidgetOpts, except phones inset the bar by the notch-mode drop
     * bar margin on each side.
     */
    public Point getDropTargetBarDimens() {
        if (isVerticalBarLayout()) {
            return new Point(getDropTargetBarSize(), availableHeightPx - edgeMarginPx * 2);
        }
        int lrMargins;
        if (isTablet) {
            int leftRightSpace =
                    getCurrentWidth() - edgeMarginPx * 2 - inv.numColumns * cellWidthPx;
            // Space between columns and the workspace edge.
            lrMargins = edgeMarginPx + leftRightSpace / ((inv.numColumns + 1) * 2);

        } else {
            lrMargins = notchModeDropBarMarginPx;
        }
        return new Point(availableWidthPx - lrMargins * 2, getDropTargetBarSize());
    }

    /**
     * Divides the area left after workspace and cell-layout padding evenly among columns and rows;
     * integer division drops any remainder pixels.
     */
    public Point getCellSize() {
        Point result = new Point();
        Point padding = getTotalWorkspacePadding();
        result.x = calculateCellWidth(
                availableWidthPx - padding.x - (2 * cellLayoutPaddingLeftRightPx), inv.numColumns);
        result.y = calculateCellHeight(
                availableHeightPx - padding.y - cellLayoutBottomPaddingPx, inv.numRows);
        return result;
    }

    /**
     * Same as getCellSize, but with widget padding, which always uses the no-navigation-bar page
     * indicator height.
     */
    public Point getWidgetCellSize() {
        Point result = new Point();
        Point padding = getTotalWorkspacePaddingForWidget();
        result.x = calculateCellWidth(
                availableWidthPx - padding.x - (2 * cellLayoutPaddingLeftRightPx), inv.numColumns);
        result.y = calculateCellHeight(
                availableHeightPx - padding.y - cellLayoutBottomPaddingPx, inv.numRows);
        return result;
    }

    /**
     * The proportional height is clamped to the min and max zone heights; e.g. 0.12 of 1800 is
     * 216, which a 200 maximum cuts to 200.
     */
    int getOverviewModeButtonBarHeight() {
        return Utilities.boundToRange((int) (overviewModeIconZoneRatio * availableHeightPx),
                overviewModeMinIconZoneHeightPx, overviewModeMaxIconZoneHeightPx);
    }

    /** Returns the total amount of padding in the workspace */
    public Point getTotalWorkspacePadding() {
        // null makes the call allocate a new Rect, so the sums are computed on a fresh object.
        Rect padding = getWorkspacePadding(null);
        return new Point(padding.left + padding.right, padding.top + padding.bottom);
    }

    public Point getTotalWorkspacePaddingForWidget() {
        Rect padding = getWorkspacePaddingForWidget(null);
        return new Point(padding.left + padding.right, padding.top + padding.bottom);
    }

    // If we are not explicitly given the rect, use the mInsets
    public Rect getWorkspacePadding(Rect result) {
        if (result == null) {
            result = new Rect();
        }
        if (isVerticalBarLayout()) {
            // Vertical hotseat, Padding on either ends of the workspace is the space
            if (mInsets.left > 0) {
                // Hotseat is on the right.
                result.set(mInsets.left + pageIndicatorLandLeftNavBarGutterPx, 0,
                        hotseatBarSizePx + hotseatBarLeftNavBarRightPaddingPx + hotseatBarLeftNavBarLeftPaddingPx - mInsets.left, edgeMarginPx);
            } else {
                // hotseat is on the left.
                result.set(pageIndicatorLandRightNavBarGutterPx, 0,
                        hotseatBarSizePx + hotseatBarRightNavBarRightPaddingPx + hotseatBarRightNavBarLeftPaddingPx, edgeMarginPx);
            }
        } else {
            // The bottom reserve is the hotseat plus the page indicator, whose height depends on
            // whether a bottom inset exists.
            int bottomPadding = hotseatBarSizePx + getPageIndicatorPx();
            if (isTablet) {
                // Pad the left and right of the workspace to ensure consistent spacing between and
                // around the widgets.  We compute the difference between the sum of the column
                // widths, and the available width, and assign the padding to the workspace.
                int screenWidth = getCurrentWidth();
                int screenHeight = getCurrentHeight();
                int availableWidth = screenWidth;
                int cellLayoutsWidth = (inv.numColumns * cellWidthPx) +
                                       ((inv.numColumns -1) * cellWidthPx);
                int edgePadding = (int) Math.min(Math.max(0, availableWidth - cellLayoutsWidth),
                        screenWidth * MAX_HORIZONTAL_PADDING_PERCENT);

                // Pad the top and bottom to align the workspace with hotseat and paged view page
                // indicator. The amount of space available for the workspace is deteremined by
                // hotseat space and page indicator height requirements. This is so the workspace
                // wallpaper gets aligned with the hotseat and page indicator background
                int availableHeight = screenHeight - topWorkspacePadding - bottomPadding;
                int cellLayoutsHeight = (inv.numRows * 2 * cellHeightPx) +
                                        hotseatBarTopPaddingPx + hotseatBarBottomPaddingPx;
                int edgePaddingVertical = Math.max(0, availableHeight - cellLayoutsHeight);
                result.set(edgePadding / 2, topWorkspacePadding + edgePaddingVertical / 2,
                        edgePadding / 2, bottomPadding + edgePaddingVertical / 2);
            } else {
                // Without a top inset, leave room for the notch
                int paddingTest = (mInsets.top == 0) ? notchHeight : 0;
                result.set(desiredWorkspaceLeftRightMarginPx,topWorkspacePadding + paddingTest,
                        desiredWorkspaceLeftRightMarginPx, bottomPadding);
            }
        }
        return result;
    }

    /**
     * Mirrors getWorkspacePadding, except the bottom reserve uses getPageIndicatorPxForWidget, so
     * widget sizing does not change with the bottom inset.
     */
    public Rect getWorkspacePaddingForWidget(Rect result) {
        if (result == null) {
            result = new Rect();
        }
        if (isVerticalBarLayout()) {
            // Vertical hotseat, Padding on either ends of the workspace is the space
            if (mInsets.left > 0) {
                // Hotseat is on the right.
                result.set(mInsets.left + pageIndicatorLandLeftNavBarGutterPx, 0,
                        hotseatBarSizePx + hotseatBarLeftNavBarRightPaddingPx + hotseatBarLeftNavBarLeftPaddingPx - mInsets.left, edgeMarginPx);
            } else {
                // hotseat is on the left.
                result.set(pageIndicatorLandRightNavBarGutterPx, 0,
                        hotseatBarSizePx + hotseatBarRightNavBarRightPaddingPx + hotseatBarRightNavBarLeftPaddingPx, edgeMarginPx);
            }
        } else {
            int bottomPadding = hotseatBarSizePx + getPageIndicatorPxForWidget();
            if (isTablet) {
                // Pad the left and right of the workspace to ensure consistent spacing between and
                // around the widgets.  We compute the difference between the sum of the column
                // widths, and the available width, and assign the padding to the workspace.
                int screenWidth = getCurrentWidth();
                int screenHeight = getCurrentHeight();
                int availableWidth = screenWidth;
                int cellLayoutsWidth = (inv.numColumns * cellWidthPx) +
                        ((inv.numColumns -1) * cellWidthPx);
                int edgePadding = (int) Math.min(Math.max(0, availableWidth - cellLayoutsWidth),
                        screenWidth * MAX_HORIZONTAL_PADDING_PERCENT);

                // Pad the top and bottom to align the workspace with hotseat and paged view page
                // indicator. The amount of space available for the workspace is deteremined by
                // hotseat space and page indicator height requirements. This is so the workspace
                // wallpaper gets aligned with the hotseat and page indicator background
                int availableHeight = screenHeight - topWorkspacePadding - bottomPadding;
                int cellLayoutsHeight = (inv.numRows * 2 * cellHeightPx) +
                        hotseatBarTopPaddingPx + hotseatBarBottomPaddingPx;
                int edgePaddingVertical = Math.max(0, availableHeight - cellLayoutsHeight);
                result.set(edgePadding / 2, topWorkspacePadding + edgePaddingVertical / 2,
                        edgePadding / 2, bottomPadding + edgePaddingVertical / 2);
            } else {
                // Without a top inset, leave room for the notch
                int paddingTest = (mInsets.top == 0) ? notchHeight : 0;
                result.set(desiredWorkspaceLeftRightMarginPx,topWorkspacePadding + paddingTest,
                        desiredWorkspaceLeftRightMarginPx, bottomPadding);
            }
        }
        return result;
    }

    /**
     * Absolute screen rect an open folder may use, offset by the insets. In the vertical bar
     * layout the drop bar is on the left and the hotseat on the right; otherwise the drop bar is
     * on top and the hotseat plus page indicator at the bottom, each kept an edge margin away.
     */
    public Rect getAbsoluteOpenFolderBounds() {
        if (isVerticalBarLayout()) {
            return new Rect(
                    mInsets.left + getDropTargetBarSize() + edgeMarginPx,
                    mInsets.top,
                    mInsets.left + availableWidthPx - hotseatBarSizePx - edgeMarginPx,
                    mInsets.top + availableHeightPx);
        } else {
            return new Rect(
                    mInsets.left,
                    mInsets.top + getDropTargetBarSize() + edgeMarginPx,
                    mInsets.left + availableWidthPx,
                    mInsets.top +  availableHeightPx - hotseatBarSizePx - getPageIndicatorPx() - edgeMarginPx);
        }
    }

    /**
     * Phones and small tablets space pages by at least the left workspace padding plus 20px, so
     * the neighboring page stays off screen; the vertical bar layout and large tablets use the
     * default spacing.
     */
    private int getWorkspacePageSpacing() {
        if (isVerticalBarLayout()) {
            return defaultPageSpacingPx;
        } else if (isLargeTablet) {
            return defaultPageSpacingPx;
        } else {
            return Math.max(defaultPageSpacingPx, getWorkspacePadding(null).left + 20);
        }
    }

    /**
     * A count of zero throws ArithmeticException; e.g. 1000px over 4 columns gives 250.
     */
    public static int calculateCellWidth(int width, int countX) {
        return width / countX;
    }

    public static int calculateCellHeight(int height, int countY) {
        return height / countY;
    }

    /**
     * True only for landscape on configurations that move the hotseat to a side column.
     */
    public boolean isVerticalBarLayout() {
        return isLandscape && transposeLayoutWithOrientation;
    }

    boolean shouldFadeAdjacentWorkspaceScreens() {
        /* In landscape mode the page spacing is set to the default. We fade the adjacent workspace
         * screens to ensure that we don't see the tails of the side screen */
        return isVerticalBarLayout() || isLargeTablet;
    }

    /**
     * Counts INVISIBLE children too; only GONE children are left out.
     */
    private int getVisibleChildCount(ViewGroup parent) {
        int visibleChildren = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getVisibility() != View.GONE) ++visibleChildren;
        }
        return visibleChildren;
    }

    /**
     * Applies this profile to the launcher's views in order: drop bar, workspace padding and page
     * spacing, hotseat, page indicators, overview panel, home grid stub and all-apps touch target.
     * Finally it fires listeners when asked. The workspace and hotseat are looked up by id if the
     * launcher's getters return null.
     */
    public void layout(Launcher launcher, boolean notifyListeners) {
        boolean hasVerticalHotseat = isVerticalBarLayout();
        launcher.getDropTargetBar().reLayout(mInsets);
        PagedView workspace = (launcher.getWorkspace() == null) ?
                (PagedView) launcher.findViewById(R.id.workspace) :
                    launcher.getWorkspace();
        // This padding is reused for the hotseat's sides and the indicators' bottom margin, so the
        // views line up with the workspace grid.
        final Rect padding = getWorkspacePadding(null);
        workspace.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        workspace.setPageSpacing(getWorkspacePageSpacing());

        Hotseat hotseat = (launcher.getHotseat() == null) ?
                (Hotseat) launcher.findViewById(R.id.hotseat) :
                    launcher.getHotseat();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) hotseat.getLayoutParams();

        // Half the difference between a workspace column and a hotseat slot width, e.g. width 1080
        // with 4 columns and 5 hotseat icons gives (270-216)/2 = 27px added to each hotseat side.
        int hotseatShiftAmount =
                Math.round(((float) getCurrentWidth() / inv.numColumns -
                        (float) getCurrentWidth() / inv.numHotseatIcons) / 2f);
        // Vertical hotseat: a right-aligned full-height column whose left/right paddings swap
        // depending on which side the navigation bar inset is on.
        if (hasVerticalHotseat) {
            int actualHotseatRightPadding = mInsets.left > 0 ?
                    hotseatBarLeftNavBarRightPaddingPx : hotseatBarRightNavBarRightPaddingPx;
            int actualHotseatLeftPadding = mInsets.left > 0 ?
                    hotseatBarLeftNavBarLeftPaddingPx : hotseatBarRightNavBarLeftPaddingPx;
            lp.gravity = Gravity.RIGHT;
            lp.width = hotseatBarSizePx + mInsets.left + mInsets.right +
                    actualHotseatLeftPadding + actualHotseatRightPadding;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            hotseat.getLayout().setPadding(
                    mInsets.left + cellLayoutPaddingLeftRightPx + actualHotseatLeftPadding,
                    mInsets.top,
                    mInsets.right + cellLayoutPaddingLeftRightPx + actualHotseatRightPadding,
                    padding.bottom + cellLayoutBottomPaddingPx);
        } else if (isTablet) {
            // Pad the hotseat with the workspace padding calculated above
            lp.gravity = Gravity.BOTTOM;
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = hotseatBarSizePx + mInsets.bottom;
            hotseat.getLayout().setPadding(
                    padding.left + hotseatShiftAmount + cellLayoutPaddingLeftRightPx,
                    hotseatBarTopPaddingPx,
                    hotseatShiftAmount + padding.right + cellLayoutPaddingLeftRightPx,
                    hotseatBarBottomPaddingPx + mInsets.bottom +
                        cellLayoutBottomPaddingPx);
        } else {
            lp.gravity = Gravity.BOTTOM;
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = hotseatBarSizePx + mInsets.bottom;
            hotseat.getLayout().setPadding(
                    padding.left + hotseatShiftAmount + cellLayoutPaddingLeftRightPx,
                    hotseatBarTopPaddingPx,
                    hotseatShiftAmount + padding.right + cellLayoutPaddingLeftRightPx,
                    hotseatBarBottomPaddingPx + mInsets.bottom +
                        cellLayoutBottomPaddingPx);
        }
        hotseat.setLayoutParams(lp);

        // Layout the page indicator
        View searchBar = launcher.findViewById(R.id.page_indicator);
        if (searchBar != null) {
            // Reuses lp; in the vertical bar layout gravity and height are left as they are, and
            // only the margins change.
            lp = (FrameLayout.LayoutParams) searchBar.getLayoutParams();
            if (isVerticalBarLayout()) {
                if (mInsets.left > 0) {
                    lp.leftMargin = mInsets.left;
                } else {
                    lp.leftMargin = pageIndicatorLandWorkspaceOffsetPx;
                }
                lp.bottomMargin = padding.bottom;
            } else {
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                lp.height = getPageIndicatorPx();
                lp.bottomMargin = hotseatBarSizePx + mInsets.bottom;
            }
            searchBar.setLayoutParams(lp);
        }

        // Layout the buttons
        ViewGroup overviewPanel = launcher.getOverviewPanel();
        if (overviewPanel != null) {
            int numChildren = getVisibleChildCount(overviewPanel);

            // Calculate the actual width. This has to be done carefully to ensure they don't
            // overlap on one another (if the required width is larger than the container size).
            int spacingBetweenButtons = numChildren - 1;
            int actualPanelWidth = overviewModeBarItemWidthPx * numChildren +
                    spacingBetweenButtons * overviewModeBarSpacerWidthPx;
            int panelWidth = Math.min(availableWidthPx, actualPanelWidth);

            lp = (FrameLayout.LayoutParams) overviewPanel.getLayoutParams();
            lp.width = panelWidth;
            lp.height = getOverviewModeButtonBarHeight();
            lp.bottomMargin = mInsets.bottom;
            overviewPanel.setLayoutParams(lp);
        }

        View pageIndicator = launcher.findViewById(R.id.page_indicator_dots);
        if (pageIndicator != null) {
            FrameLayout.LayoutParams plp =
                    (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
            if (isVerticalBarLayout()) {
                if (mInsets.left > 0) {
                    plp.leftMargin = mInsets.left;
                } else {
                    plp.leftMargin = pageIndicatorLandWorkspaceOffsetPx;
                }
                plp.bottomMargin = padding.bottom;
            } else {
                plp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                plp.height = getPageIndicatorPx();
                // The dots sit above the overview button bar, its resource margin and the bottom
                // inset.
                plp.bottomMargin = getOverviewModeButtonBarHeight() +
                        launcher.getResources().getDimensionPixelOffset(
                                R.dimen.page_indicator_dots_margin_bottom) + mInsets.bottom;
            }
            pageIndicator.setLayoutParams(plp);
        }

        ViewStub homeGridStub = launcher.getHomeGridStub();
        if (homeGridStub != null) {
            FrameLayout.LayoutParams homeGridParams =
                    (FrameLayout.LayoutParams) homeGridStub.getLayoutParams();
            // With no bottom inset the stub is lifted by the navigation bar height minus its own
            // padding, floored at 0; otherwise it is lifted by the inset.
            if (mInsets.bottom == 0){
                int stubBottomMargin = getNavigationBarHeight(launcher) - mHomeGridStubPaddingBottom;
                homeGridParams.bottomMargin = stubBottomMargin > 0 ? stubBottomMargin : 0;
            }  else {
                homeGridParams.bottomMargin = mInsets.bottom;
            }
            homeGridStub.setLayoutParams(homeGridParams);
        }
        View touchTarget = launcher.getAppsView() != null ?
                launcher.getAppsView().getTouchDelegateTargetView()
                : launcher.findViewById(R.id.apps_list_view);
        // All-apps content uses the same side margins as the workspace grid; top and bottom
        // padding are kept.
        int leftRightPadding = desiredWorkspaceLeftRightMarginPx + cellLayoutPaddingLeftRightPx;
        if (touchTarget != null){
            touchTarget.setPadding(leftRightPadding, touchTarget.getPaddingTop(),
                    leftRightPadding, touchTarget.getPaddingBottom());
        }
        if (notifyListeners) {
            // Iterates from the end, so a listener that removes itself during the callback does
            // not cause another listener to be skipped.
            for (int j = mListeners.size() - 1; j >= 0; j--) {
                mListeners.get(j).onLauncherLayoutChanged();
            }
        }

    }

    /**
     * Long side in landscape and short side otherwise, whatever order the constructor received
     * width and height in.
     */
    private int getCurrentWidth() {
        return isLandscape ? Math.max(widthPx, heightPx) : Math.min(widthPx, heightPx);
    }
    private int getCurrentHeight() {
        return isLandscape ? Math.min(widthPx, heightPx) : Math.max(widthPx, heightPx);
    }

    /**
     * Type codes: 0 is workspace, 1 is hotseat and 2 is folder; any other code gives 0.
     */
    public int getCellHeight(int type) {
        switch (type) {
            case 0: // workspace
                return cellHeightPx;
            case 1: // hotseat
                return hotseatCellHeightPx;
            case 2: // folder
                return folderCellHeightPx;
            default:
                return 0;
        }
    }

    /**
     * Phones in the horizontal layout get no container padding. Otherwise it is the workspace
     * padding with the left inset taken off the left and added to the right.
     */
    public final int[] getContainerPadding() {
        if (isPhone && !isVerticalBarLayout()) {
            return new int[]{
                    0, 0
            };
        } else {
            Rect w = getWorkspacePadding(null);
            return new int[]{
                    w.left - mInsets.left,
                    w.right + mInsets.left
            };
        }
    }


    /**
     * A profile counts as multi-window unless it is the very instance stored as inv's landscape or
     * portrait profile; while the constructor runs, this returns true.
     */
    public boolean inMultiWindowMode() {
        return this != inv.landscapeProfile && this != inv.portraitProfile;
    }

    /**
     * With no side inset, a touch within edgeMarginPx of either edge is ignored, e.g. x < 16 or x
     * > 1064 on a 1080px width; in multi-window mode it never is.
     */
    public boolean shouldIgnoreLongPressToOverview(float x) {
        boolean stableLeft = mInsets.left == 0 && x < edgeMarginPx;
        boolean stableRight = mInsets.right == 0 && x > widthPx - edgeMarginPx;
        return !inMultiWindowMode() && (stableLeft || stableRight);
    }

    /**
     * Copies the current configuration with a forced orientation, so dimension lookups resolve
     * orientation-qualified resources. On Nougat and later, extra locales are dropped and the
     * primary kept; earlier versions set the locale to the JVM default.
     */
    private static Context getContext(Context c, int orientation) {
        Configuration context = new Configuration(c.getResources().getConfiguration());
        context.orientation = orientation;
        if (Utilities.ATLEAST_NOUGAT) {
            if (context.getLocales().size() > 1) {
                // Keep only the primary locale
                context.setLocales(new LocaleList(context.getLocales().get(0)));
            }
        } else {
            context.locale = Locale.getDefault();
        }
        return c.createConfigurationContext(context);
    }

    /**
     * A notch height above 0 replaces the drop target bar size everywhere this is used, including
     * sizing and folder bounds.
     */
    public int getDropTargetBarSize() {
        if (notchHeight > 0) {
            return notchHeight;
        }
        return dropTargetBarSizePx;
    }

    public boolean hasNotch() {
        return notchHeight > 0;
    }

    /**
     * A bottom inset selects the smaller-named page indicator size; no bottom inset selects the
     * other one.
     */
    public int getPageIndicatorPx() {
        if (mInsets == null) {
            mInsets = new Rect();
        }
        if (mInsets.bottom > 0) {
            return pageIndicatorSizePx;
        } else {
            return pageIndicatorSizeWithoutNavBarPx;
        }
    }

    public int getPageIndicatorPxForWidget() {
        return pageIndicatorSizeWithoutNavBarPx;
    }

    /**
     * Returns the live rect, so changes a caller makes to it alter this profile's padding results.
     */
    public Rect getInsets() {
        return mInsets;
    }

    /**
     * Changes the notch used by later padding and drop-bar calls; sizes already computed are not
     * redone.
     */
    public void updateNotch(int height, Rect notchRect) {
        notchHeight = height;
        this.notchRect = notchRect;
    }

    /**
     * Width comes from the rect, and is 0 unless a positive notch height and a rect are both set.
     */
    public int getNotchWidth() {
        int notchWidth = 0;
        if (notchHeight > 0 && notchRect != null) {
            notchWidth = notchRect.right - notchRect.left;
        }
        return notchWidth;
    }

    /**
     * Looks up the platform's navigation_bar_height dimension by name; if it is not defined, the
     * id is 0 and getDimensionPixelSize throws Resources.NotFoundException.
     */
    public int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

}
