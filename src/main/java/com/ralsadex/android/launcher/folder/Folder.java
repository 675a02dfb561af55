package com.ralsadex.android.launcher.folder;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ralsadex.android.launcher.AbstractFloatingView;
import com.ralsadex.android.launcher.BubbleTextView;
import com.ralsadex.android.launcher.CellLayout;
import com.ralsadex.android.launcher.DeviceProfile;
import com.ralsadex.android.launcher.ExtendedEditText;
import com.ralsadex.android.launcher.FolderInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.ShortcutInfo;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.dragndrop.DragLayer;
import com.ralsadex.android.launcher.multiselect.MirrorView;

import java.util.ArrayList;
import java.util.List;

/**
 * An open folder: its items in rank order on a grid of at most numFolderColumns columns, with the
 * folder's name below, shown in the DragLayer over its FolderIcon. A tap outside closes it.
 */
public class Folder extends AbstractFloatingView {

    public final FolderInfo mInfo;
    public final ExtendedEditText mFolderName;
    private final Launcher mLauncher;
    private final FolderIcon mFolderIcon;
    private final CellLayout mContent;
    private boolean mIsOpen;
    /** The page mirror that shows this folder while it is open, if any. */
    private MirrorView mMirrorView;

    Folder(Launcher launcher, FolderIcon folderIcon, FolderInfo info) {
        super(launcher);
        mLauncher = launcher;
        mFolderIcon = folderIcon;
        mInfo = info;
        setOrientation(VERTICAL);
        setBackgroundColor(launcher.getColor(R.color.folder_background));
        // Taps on the folder's background stay in the folder.
        setClickable(true);
        mContent = new CellLayout(launcher);
        addView(mContent);
        mFolderName = (ExtendedEditText) LayoutInflater.from(launcher)
                .inflate(R.layout.folder_name, null);
        mFolderName.setGravity(Gravity.CENTER);
        mFolderName.setSingleLine();
        mFolderName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.folder_label_text_size));
        // The sides keep the room for the clear button; out of edit mode there is no background.
        mFolderName.setPadding(mFolderName.getPaddingLeft(),
                getResources().getDimensionPixelSize(R.dimen.folder_label_padding_top),
                mFolderName.getPaddingRight(),
                getResources().getDimensionPixelSize(R.dimen.folder_label_padding_bottom));
        mFolderName.setEditMode(false);
        mFolderName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A tap focuses the name and starts editing; Done or Back hands the focus to the folder.
        mFolderName.setOnFocusChangeListener((v, hasFocus) -> editFolderName(hasFocus));
        mFolderName.setOnEditorActionListener((v, actionId, event) -> requestFocus());
        mFolderName.setOnBackKeyListener(this::requestFocus);
        setFocusableInTouchMode(true);
        addView(mFolderName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Starts editing the name, or ends it: hides the keyboard, saves the name, shows it on the icon. */
    private void editFolderName(boolean editing) {
        mFolderName.setEditMode(editing);
        mFolderName.setClearBtn(editing && mFolderName.length() > 0);
        if (editing) {
            mFolderName.showKeyboard();
            return;
        }
        mLauncher.getSystemService(InputMethodManager.class)
                .hideSoftInputFromWindow(getWindowToken(), 0);
        mInfo.title = mFolderName.getText().toString();
        mFolderIcon.getFolderName().setText(mInfo.title);
        mLauncher.getModelWriter().updateItemInDatabase(mInfo);
    }

    /** The open folder in the launcher's DragLayer, or null. */
    public static Folder getOpen(Launcher launcher) {
        DragLayer dragLayer = launcher.getDragLayer();
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof Folder && ((Folder) child).isOpen()) {
                return (Folder) child;
            }
        }
        return null;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public FolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    List<ShortcutInfo> getItemsInRankOrder() {
        ArrayList<ShortcutInfo> items = new ArrayList<>(mInfo.contents);
        items.sort((a, b) -> Integer.compare(a.rank, b.rank));
        return items;
    }

    public List<BubbleTextView> getAllItemsOnPages() {
        ArrayList<BubbleTextView> views = new ArrayList<>();
        for (int i = 0; i < mContent.getShortcutsAndWidgets().getChildCount(); i++) {
            views.add((BubbleTextView) mContent.getShortcutsAndWidgets().getChildAt(i));
        }
        return views;
    }

    /** Shows the items over the folder icon, kept inside the open-folder bounds. */
    public void open() {
        if (mIsOpen) {
            return;
        }
        Folder.closeOpen(mLauncher);
        DeviceProfile grid = mLauncher.getDeviceProfile();
        List<ShortcutInfo> items = getItemsInRankOrder();
        int cols = Math.max(1, Math.min(grid.inv.numFolderColumns, items.size()));
        int rows = Math.max(1, (items.size() + cols - 1) / cols);
        mContent.getShortcutsAndWidgets().removeAllViews();
        mContent.setGridSize(cols, rows);
        for (int i = 0; i < items.size(); i++) {
            mContent.addViewToCellLayout(mLauncher.createShortcut(mContent, items.get(i)),
                    new CellLayout.LayoutParams(i % cols, i / cols, 1, 1));
        }
        int width = cols * grid.folderCellWidthPx;
        int contentHeight = rows * grid.folderCellHeightPx;
        mContent.setLayoutParams(new LayoutParams(width, contentHeight));
        // Measured first, the name is fitted to the folder's width as it is set.
        mFolderName.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED);
        mFolderName.setText(mInfo.title);
        int height = contentHeight + mFolderName.getPaddingTop() + mFolderName.getPaddingBottom()
                + Utilities.calculateTextHeight(mFolderName.getTextSize());

        DragLayer dragLayer = mLauncher.getDragLayer();
        Rect icon = new Rect();
        dragLayer.getDescendantRectRelativeToSelf(mFolderIcon, icon);
        Rect bounds = grid.getAbsoluteOpenFolderBounds();
        int[] dragLayerPos = new int[2];
        dragLayer.getLocationInWindow(dragLayerPos);
        bounds.offset(-dragLayerPos[0], -dragLayerPos[1]);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = Utilities.boundToRange(icon.centerX() - width / 2, bounds.left,
                Math.max(bounds.left, bounds.right - width));
        lp.topMargin = Utilities.boundToRange(icon.centerY() - height / 2, bounds.top,
                Math.max(bounds.top, bounds.bottom - height));
        dragLayer.addView(this, lp);
        mIsOpen = true;
    }

    public void close(boolean animate) {
        if (getParent() != null) {
            ((DragLayer) getParent()).removeView(this);
        }
        mIsOpen = false;
        if (mMirrorView != null) {
            mMirrorView.invalidate();
        }
    }

    public boolean isEmpty() {
        return mInfo.contents.isEmpty();
    }

    /** Whether the folder's icon has left the home screen. */
    public boolean isDestroyed() {
        return mFolderIcon.getParent() == null;
    }

    public void setMirrorDisplayView(MirrorView mirrorView) {
        mMirrorView = mirrorView;
    }

    /** Draws the open folder into a page mirror's canvas. */
    public void drawMirror(Canvas canvas) {
        draw(canvas);
    }

    /** Closes the launcher's open folder; true if there was one. */
    public static boolean closeOpen(Launcher launcher) {
        Folder folder = getOpen(launcher);
        if (folder != null) {
            folder.close(true);
        }
        return folder != null;
    }
}
