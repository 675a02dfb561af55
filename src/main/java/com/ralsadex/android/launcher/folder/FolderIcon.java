package com.ralsadex.android.launcher.folder;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsadex.android.launcher.BubbleTextView;
import com.ralsadex.android.launcher.DropTarget;
import com.ralsadex.android.launcher.FolderInfo;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.ShortcutInfo;
import com.ralsadex.android.launcher.model.ModelWriter;

import java.util.List;

/**
 * A folder in a cell: a round preview of its first items, placed by the preview layout rule,
 * with the folder's name below. A click opens its Folder.
 */
public class FolderIcon extends FrameLayout {

    /** Where the preview draws each of the folder's first items, and how large. */
    public interface PreviewLayoutRule {
        PreviewItemDrawingParams computePreviewItemDrawingParams(int index, int curNumItems,
                PreviewItemDrawingParams params);

        /** Sets the rule up for a preview of availableSpace px and icons of intrinsicIconSize px. */
        void init(int availableSpace, float intrinsicIconSize, boolean rtl);

        float scaleForItem(int index, int totalNumItems);

        float getIconSize();

        int maxNumItems();

        /** Whether the items are clipped to the preview's round background. */
        boolean clipToBackground();

        boolean hasEnterExitIndices();

        int getEnterIndex();

        int getExitIndex();
    }

    private static final int CREATE_ANIMATION_DURATION = 300;

    private final PreviewLayoutRule mPreviewLayoutRule = new TclFolderIconLayoutRule(0);
    private final FolderInfo mInfo;
    private final Folder mFolder;
    private final BubbleTextView mFolderName;

    public FolderIcon(Launcher launcher, FolderInfo info) {
        super(launcher);
        mInfo = info;
        mFolderName = new BubbleTextView(launcher);
        mFolderName.applyIconAndLabel(info, new PreviewDrawable());
        addView(mFolderName);
        mFolder = new Folder(launcher, this, info);
        setTag(info);
        setOnClickListener(launcher);
    }

    public Folder getFolder() {
        return mFolder;
    }

    public TextView getFolderName() {
        return mFolderName;
    }

    /** Puts the item last in the folder, in the database too (a new item is added there). */
    public void addItem(ShortcutInfo item) {
        item.rank = mInfo.contents.size();
        ModelWriter writer = Launcher.getLauncher(getContext()).getModelWriter();
        if (item.id == ItemInfo.NO_ID) {
            writer.addItemToDatabase(item, mInfo.id, 0, item.rank, 0);
        } else {
            writer.moveItemInDatabase(item, mInfo.id, 0, item.rank, 0);
        }
        if (!mInfo.contents.contains(item)) {
            mInfo.add(item);
        }
        mFolderName.invalidate();
    }

    /**
     * Plays the making of this folder from dropped icons: it grows from the size of an icon
     * (iconWidth px of a cellWidth px wide cell) to its own.
     */
    public void performCreateAnimation(List<DropTarget.DragObject> dragObjects, int iconWidth, int cellWidth) {
        float from = cellWidth > 0 ? Math.min(1f, iconWidth / (float) cellWidth) : 1f;
        mFolderName.setScaleX(from);
        mFolderName.setScaleY(from);
        mFolderName.animate().scaleX(1f).scaleY(1f).setDuration(CREATE_ANIMATION_DURATION).start();
    }

    /** A circle with the first items' icons where the preview layout rule puts them. */
    private class PreviewDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final PreviewItemDrawingParams mParams = new PreviewItemDrawingParams();
        private final Path mClip = new Path();

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            mPaint.setColor(getContext().getColor(R.color.folder_preview_background));
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), b.width() / 2f, mPaint);
            // The icons are drawn opaque, not in the background's alpha.
            mPaint.setAlpha(255);
            float iconSize = Launcher.getLauncher(getContext()).getDeviceProfile().iconSizePx;
            mPreviewLayoutRule.init(b.width(), iconSize, getLayoutDirection() == LAYOUT_DIRECTION_RTL);
            canvas.save();
            if (mPreviewLayoutRule.clipToBackground()) {
                mClip.reset();
                mClip.addOval(new RectF(b), Path.Direction.CW);
                canvas.clipPath(mClip);
            }
            List<ShortcutInfo> items = mFolder.getItemsInRankOrder();
            int n = Math.min(mPreviewLayoutRule.maxNumItems(), items.size());
            for (int i = 0; i < n; i++) {
                ShortcutInfo item = items.get(i);
                mPreviewLayoutRule.computePreviewItemDrawingParams(i, n, mParams);
                if (item.iconBitmap == null) {
                    continue;
                }
                float left = b.left + mParams.transX;
                float top = b.top + mParams.transY;
                float size = iconSize * mParams.scale;
                canvas.drawBitmap(item.iconBitmap, null, new RectF(left, top, left + size, top + size), mPaint);
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
