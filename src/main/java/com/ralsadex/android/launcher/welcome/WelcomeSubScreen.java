/*
 * Base class for one page of the welcome flow; pages form a singly linked chain through
 * nextSubScreen. A subclass creates contentView in initSubScreen during construction, and the base
 * class then wires that view's next button. showSubScreen pads the view to clear the system bars
 * and attaches it to the shared parent. showNextScreen detaches it and either shows the next page
 * or ends the flow. A lazily built progress dialog also sets a processing flag that subclasses
 * check to ignore input.
 */
package com.ralsadex.android.launcher.welcome;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.common_lib.PermissionUtil;

public abstract class WelcomeSubScreen implements View.OnClickListener {
    protected Launcher mContext;
    protected ViewGroup parentView;
    protected View contentView;

    protected abstract void initSubScreen(Context context);

    protected abstract void beforShow();

    protected WelcomeSubScreen nextSubScreen;
    protected LayoutInflater mInflater;
    protected int mPreNaviBarColor;
    private boolean isBackgroundActionProcessing = false;

    /**
     * initSubScreen runs inside the superclass constructor, before a subclass's own field
     * initializers are assigned, so it may only rely on base fields such as mInflater.
     */
    public WelcomeSubScreen(Launcher launcher, WelcomeSubScreen nextScreen) {
        nextSubScreen = nextScreen;
        mContext = launcher;
        mInflater = LayoutInflater.from(mContext).cloneInContext(mContext);
        initSubScreen(launcher);
        if (contentView != null) {
            View view = contentView.findViewById(R.id.next_screen);
            if (view != null && view instanceof TextView) {
                TextView next = (TextView) view;
                // The last page in the chain shows the finish label instead of next. Because the
                // listener is this, a subclass's onClick override receives the button's clicks.
                next.setText(null == nextScreen ? R.string.home_screen_setup_finish
                        : R.string.home_screen_setup_next);
                next.setAllCaps(false);
                next.setOnClickListener(this);
            }
        }
    }

    protected boolean DEBUG = false;

    /**
     * beforShow runs before parentView is set, so a beforShow that wants to skip the page must
     * defer showNextScreen, as the wallpaper page does with post.
     */
    public final void showSubScreen(ViewGroup parentView) {
        beforShow();
        mPreNaviBarColor = mContext.getWindow().getNavigationBarColor();
        this.parentView = parentView;
        Rect visibleDisplayRrame = new Rect();
        parentView.getWindowVisibleDisplayFrame(visibleDisplayRrame);
        Point displayRealSize = new Point();
        mContext.getWindowManager().getDefaultDisplay()
                .getRealSize(displayRealSize);
        int topPadding = getPaddingTop(visibleDisplayRrame);
        // This is the gap between the visible frame and the real display bottom. A positive gap is
        // clamped to the dimen, with a floor of 80: a gap of 126 with a dimen of 96 gives 96, and
        // a gap of 40 gives 80. A gap of zero or less is left unchanged.
        int bottomPadding = displayRealSize.y - visibleDisplayRrame.bottom;
        if (bottomPadding > 0) {
            bottomPadding = Math.max(80, Math.min(mContext.getResources().getDimensionPixelSize(R.dimen.welcome_screen_bottom_margin),
                    bottomPadding));
        }
        contentView.setPadding(contentView.getPaddingLeft(), topPadding,
                contentView.getPaddingRight(), bottomPadding);
        // A View can have only one parent, and addView throws IllegalStateException otherwise, so
        // the view is detached from any earlier parent first.
        if (contentView.getParent() != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        parentView.addView(contentView);
        contentView.requestFocus();
    }

    public void showNextScreen() {
        // The same parent is passed down the chain, so every page attaches to the decor view the
        // first page received.
        parentView.removeView(contentView);
        if (nextSubScreen != null) {
            nextSubScreen.showSubScreen(parentView);
        } else {
            WelcomeScreenManager.onWelcomeFinished(mContext);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_screen:
                showNextScreen();
                break;

            default:
                break;
        }
    }

    private Dialog sProgressDialog;

    /**
     * The dialog is built only when needed and discarded on hide, so each show after a hide builds
     * a new one. It is pinned to the top with a dimen-based width and y offset. Its window
     * background is transparent so only the content layout is visible.
     */
    public void showProgressDialog() {
        if (sProgressDialog == null) {
            sProgressDialog = new Dialog(mContext);
            sProgressDialog.setContentView(R.layout.home_screen_changing_dialog_content);
            sProgressDialog.setCanceledOnTouchOutside(false);
            sProgressDialog.setCancelable(false); // 防止弹出后点击返回建关闭Dialog
            Window window = sProgressDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = mContext.getResources().getDimensionPixelSize(
                    R.dimen.home_screen_change_dialog_width);
            params.gravity = Gravity.TOP;
            params.y = mContext.getResources().getDimensionPixelSize(R.dimen.home_screen_change_dialog_y);
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        isBackgroundActionProcessing = true;
        sProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            try {
                sProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block clears the dialog and the processing flag even if dismiss
                // throws.
                sProgressDialog = null;
                isBackgroundActionProcessing = false;
            }
        }
    }

    public boolean isBackgroundProcessing() {
        return isBackgroundActionProcessing;
    }

    protected boolean checkStoragePermission() {
        if (!PermissionUtil.hasPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return false;
        }
        return true;
    }

    /**
     * If the frame reports no top inset, a fixed top-margin dimen is added; otherwise the frame's
     * top is added, e.g. 16 plus 72 gives 88. The base is the view's current top padding, so the
     * result builds on any padding already set.
     */
    protected int getPaddingTop(Rect windowRect) {
        int statusBarHeight = 0;
        if (windowRect.top == 0) {
            statusBarHeight = contentView.getPaddingTop()
                    + mContext.getResources().getDimensionPixelOffset(
                    R.dimen.welcome_screen_top_margin);
        } else {
            statusBarHeight = contentView.getPaddingTop() + windowRect.top;
        }
        return statusBarHeight;
    }

}
