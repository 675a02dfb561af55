/*
 * Lays out folder preview icons on a square grid of NUM_COL columns, three for nine items. init
 * must run before computePreviewItemDrawingParams, because it stores the preview size and icon
 * size that each item's position and scale are derived from. In right-to-left layouts the columns
 * are mirrored.
 */
package com.ralsadex.android.launcher.folder;

public class TclFolderIconLayoutRule implements FolderIcon.PreviewLayoutRule {
    private int mAvailableSpaceInPreview;
    private float mIntrinsicIconSize;

    private float mPaddingTop;
    private static final float MIN_SCALE = 0.48f;
    private static final float PREVIEW_CONTENT_SCALE = 0.72f;
    private int mBaselineIconSize;
    private static final int mItemPadding = 8;

    private boolean isRTL = false;
    public static int NUM_ITEMS_IN_PREVIEW = 9;
    /**
     * Computed once when the class loads, so it follows the value NUM_ITEMS_IN_PREVIEW has at that
     * point.
     */
    public static int NUM_COL = (int) (Math.sqrt(NUM_ITEMS_IN_PREVIEW));

    public TclFolderIconLayoutRule(float mPaddingTop) {
        this.mPaddingTop = mPaddingTop;
    }

    @Override
    public PreviewItemDrawingParams computePreviewItemDrawingParams(int index, int totalItems,
            PreviewItemDrawingParams params) {

        // The grid fills 72% of the preview less two paddings: with availableSpace 100 this gives
        // 72 - 16 = 56, so each cell is about 18.67.
        float contentSize = PREVIEW_CONTENT_SCALE * mAvailableSpaceInPreview - mItemPadding * 2;

        float iconSize1 = contentSize / NUM_COL;

        // Despite its name, row chooses the horizontal slot and col the vertical one; index 4
        // gives 1 and 1.
        int row = index % NUM_COL;
        int col = index / NUM_COL;

        if (isRTL) {
            row = (NUM_COL - row) - 1;
        }

        // For index 4 with an inset of 14, this gives 8 + 18.67 + 14 ≈ 40.67.
        float nextdX = row * mItemPadding + row * iconSize1 + mPaddingTop;
        float nextdY = col * mItemPadding + col * iconSize1 + mPaddingTop;

        params.transX = nextdX;
        params.transY = nextdY;
        // With an intrinsic icon size of 50, the scale is 18.67 / 50 ≈ 0.37.
        float scale = (iconSize1) / mIntrinsicIconSize;
        params.scale = scale;
        params.overlayAlpha = 0.0f;
        return params;
    }

    @Override
    public void init(int availableSpace, float intrinsicIconSize, boolean rtl) {
        mAvailableSpaceInPreview = availableSpace;
        mIntrinsicIconSize = intrinsicIconSize;

        mBaselineIconSize = (int) (mIntrinsicIconSize * MIN_SCALE);
        // Replaces the constructor value with half of the unused 28% margin, which is 14 for a
        // size of 100.
        mPaddingTop = (mAvailableSpaceInPreview * (1 - PREVIEW_CONTENT_SCALE)) / 2;
        isRTL = rtl;
    }

    @Override
    public float scaleForItem(int index, int totalItems) {
        // A fixed value that does not depend on the index and is separate from the scale the
        // drawing params use.
        return MIN_SCALE;
    }

    @Override
    public float getIconSize() {
        return mBaselineIconSize;
    }

    @Override
    public int maxNumItems() {
        return NUM_ITEMS_IN_PREVIEW;
    }

    @Override
    public boolean clipToBackground() {
        return true;
    }

    @Override
    public int getEnterIndex() {
        return 0;
    }

    @Override
    public int getExitIndex() {
        return 0;
    }

    @Override
    public boolean hasEnterExitIndices() {
        return false;
    }
}
