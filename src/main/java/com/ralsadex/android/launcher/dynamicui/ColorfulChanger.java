/*
 * Keeps the launcher's light or dark look in step with the wallpaper by recoloring text, icons,
 * page indicators, widgets and system bars. colorfulChangeTheme reads the current wallpaper's
 * color hints, stores them in WallpaperColorInfo and posts onThemeChanged to a handler.
 * changeTheme re-reads the cached isDark and supportsDarkText flags, then applies the activity
 * theme, view colors, widget theme and bar flags in that order. Views registered through
 * addColorfulView share one list with the recolor loop, both guarded by lock. destroy drops any
 * post still pending.
 */
package com.ralsadex.android.launcher.dynamicui;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.android.launcher.BubbleTextView;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.folder.Folder;
import com.ralsadex.android.launcher.folder.FolderIcon;
import com.ralsadex.android.launcher.pageindicators.PageIndicatorDots;
import com.ralsadex.android.launcher.pageindicators.PageIndicatorUnderDragDots;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ColorfulChanger {
    /**
     * Views recolored on every changeTheme call; entries are only added here, never removed.
     */
    private List<View> colorfulViewList = new ArrayList<>();
    private Launcher mLauncher;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so posted
     * theme updates run there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Guards colorfulViewList so a registration cannot change the list while
     * changeDarkTextViewColor iterates it.
     */
    private Object lock = new Object();

    private boolean supportsDarkText;
    private boolean isDark;

    public ColorfulChanger(Launcher context) {
        this.mLauncher = context;
        // Snapshot taken at construction; these flags change again only in changeTheme.
        this.isDark = WallpaperColorInfo.getInstance(mLauncher).isDark();
        this.supportsDarkText = WallpaperColorInfo.getInstance(mLauncher).supportsDarkText();
    }

    public void addColorfulView(View view) {
        synchronized (lock) {
            colorfulViewList.add(view);
        }
    }

    public void changeTheme() {
        // Refreshed first because setTheme, the recolor step and setBarTheme all read these
        // fields.
        this.isDark = WallpaperColorInfo.getInstance(mLauncher).isDark();
        this.supportsDarkText = WallpaperColorInfo.getInstance(mLauncher).supportsDarkText();
        setTheme();
        changeColorfulViewColor(supportsDarkText);
        this.mLauncher.getWidgetsView().changeWidgetsViewTheme();
        setBarTheme(supportsDarkText);
    }

    private void setTheme() {
        // When overrideTheme returns false, the default LauncherTheme is applied instead.
        if (!this.mLauncher.overrideTheme(isDark, supportsDarkText)) {
            this.mLauncher.setTheme(R.style.LauncherTheme);
        }
    }

    public void colorfulChangeTheme() {
        // WallpaperColors color hints need API 27 or higher, so older devices get no update at
        // all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return;
        }
        int selfPermission = ActivityCompat.checkSelfPermission(this.mLauncher, "android.permission.READ_EXTERNAL_STORAGE");
        // A result of 0 means the permission is granted; without it the method returns and leaves
        // the stored hints untouched.
        if (selfPermission != 0) {
            return;
        }
        Drawable wm = WallpaperManager.getInstance(this.mLauncher).getDrawable();
        WallpaperColors wallpaperColors = WallpaperColors.fromDrawable(wm);
        try {
            // getColorHints is hidden, so it is reached via reflection
            Method method = WallpaperColors.class.getMethod("getColorHints");
            // Any reflection failure is caught below and silently skips both the stored hints and
            // the posted update.
            int colorHints = (Integer) method.invoke(wallpaperColors);
            WallpaperColorInfo.getInstance(mLauncher).setColorHints(colorHints);
            // Posting through mHandler lets destroy cancel this update if it has not run yet.
            mHandler.post(() -> {
                this.mLauncher.onThemeChanged();
            });
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }
    }

    public boolean isSupportsDarkText() {
        return supportsDarkText;
    }

    public boolean isDark() {
        return isDark;
    }

    /**
     * Decides dark text for an arbitrary bitmap, falling back to the cached wallpaper answer on
     * old API levels, a missing permission or a reflection failure.
     */
    public boolean isDarkTextThemeByBitmap(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return WallpaperColorInfo.getInstance(mLauncher).supportsDarkText();
        }
        int selfPermission = ActivityCompat.checkSelfPermission(this.mLauncher, "android.permission.READ_EXTERNAL_STORAGE");
        if (selfPermission != 0) {
            return WallpaperColorInfo.getInstance(mLauncher).supportsDarkText();
        }
        WallpaperColors wallpaperColors = WallpaperColors.fromBitmap(bitmap);
        try {
            Method method = WallpaperColors.class.getMethod("getColorHints");
            int i = (Integer) method.invoke(wallpaperColors);
            // bit 1 of the color hints marks support for dark text
            return (i & 1) > 0;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            return WallpaperColorInfo.getInstance(mLauncher).supportsDarkText();
        }
    }

    public void changeColorfulViewColor(boolean mSupportsDarkText) {
        changeDarkTextViewColor(mSupportsDarkText);
    }

    public void changeIconViewColor(View view) {
        int color;
        // Overview mode always forces white labels, whatever the wallpaper says.
        if(mLauncher.getWorkspace().isInOverviewMode()){
            color = Color.WHITE;
        }else{
            color = mLauncher.getColorfulChanger().getSupportsDarkTextColor();
        }
        if (view instanceof BubbleTextView) {
            ((BubbleTextView) view).setTextColor(color);
        } else if (view instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) view;
            Folder folder = folderIcon.getFolder();
            // Every item on the folder's pages is recolored, along with the open folder's title
            // and the icon's own label.
            List<BubbleTextView> tvs = folder.getAllItemsOnPages();
            for(BubbleTextView tv:tvs){
                tv.setTextColor(color);
            }
            folder.mFolderName.setTextColor(color);
            folderIcon.getFolderName().setTextColor(color);
        }
    }

    private void changeDarkTextViewColor(boolean mSupportsDarkText) {
        synchronized (lock) {
            // The resource id is used only for the ImageView tint; the plain color is used for
            // every other view.
            int textColorId = mSupportsDarkText ? android.R.color.black : android.R.color.white;
            int textColor = mSupportsDarkText ? Color.BLACK : Color.WHITE;
            // Workspace icons and the workspace page indicator are recolored before the registered
            // views.
            mLauncher.getWorkspace().setAllIconColor(textColor);
            mLauncher.getWorkspace().getPageIndicator().updateColor(textColor);
            for (View view : colorfulViewList) {
                // Each view takes the first branch whose type matches; a view of none of these
                // types keeps its color.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(textColor);
                } else if (view instanceof EditText) {
                    ((EditText) view).setTextColor(textColor);
                } else if (view instanceof ImageView) {
                    // Below Nougat, ImageViews keep their existing tint.
                    if (Utilities.ATLEAST_NOUGAT) {
                        ColorStateList csl = mLauncher.getResources().getColorStateList(textColorId, null);
                        ((ImageView) view).setImageTintList(csl);
                    }
                } else if (view instanceof PageIndicatorDots) {
                    ((PageIndicatorDots) view).updateColor(textColor);
                } else if(view instanceof PageIndicatorUnderDragDots) {
                    ((PageIndicatorUnderDragDots) view).updateIndicatorColor(textColor);
                }
            }
        }
    }
    /**
     * Black when dark text is supported, otherwise white; changeIconViewColor reads it for single
     * icons.
     */
    public int getSupportsDarkTextColor(){
        return supportsDarkText ? Color.BLACK : Color.WHITE;
    }

    private void setBarTheme(boolean mSupportsDarkText) {
        final Window window = this.mLauncher.getWindow();
        View decorPanel = window.getDecorView();
        if (decorPanel != null) {
            int systemUI = decorPanel.getSystemUiVisibility();
            // Setting both light-bar flags gives dark system icons on a light wallpaper; clearing
            // them restores light icons, while every other visibility flag is kept.
            int visibility = mSupportsDarkText?
                    (systemUI | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR):
                    (systemUI & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            decorPanel.setSystemUiVisibility(visibility);
        }
    }
    public void destroy() {
        // Removes pending onThemeChanged posts so none runs after teardown.
        mHandler.removeCallbacksAndMessages(null);
    }
}
