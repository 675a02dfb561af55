package com.ralsadex.android.launcher.folder;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsadex.android.launcher.BubbleTextView;
import com.ralsadex.android.launcher.FolderInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.ShortcutInfo;

/**
 * A folder in a cell: a round preview of its first items with the folder's name below. A click
 * opens its Folder.
 */
public class FolderIcon extends FrameLayout {

    /** The preview shows up to this many items, two by two. */
    private static final int MAX_PREVIEW_ITEMS = 4;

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

    public void addItem(ShortcutInfo item) {
        mInfo.add(item);
        mFolderName.invalidate();
    }

    /** A circle with the first items' icons in its four quarters. */
    private class PreviewDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            mPaint.setColor(getContext().getColor(R.color.folder_preview_background));
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), b.width() / 2f, mPaint);
            // Two by two in the square inside the circle, the preview padding apart.
            int gap = Launcher.getLauncher(getContext()).getDeviceProfile().folderIconPreviewPadding;
            int inset = (int) (b.width() * (1 - 1 / Math.sqrt(2)) / 2);
            int size = (b.width() - 2 * inset - gap) / 2;
            int n = Math.min(MAX_PREVIEW_ITEMS, mInfo.contents.size());
            for (int i = 0; i < n; i++) {
                ShortcutInfo item = mFolder.getItemsInRankOrder().get(i);
                if (item.iconBitmap == null) {
                    continue;
                }
                int left = b.left + inset + (i % 2) * (size + gap);
                int top = b.top + inset + (i / 2) * (size + gap);
                canvas.drawBitmap(item.iconBitmap, null,
                        new Rect(left, top, left + size, top + size), mPaint);
            }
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
