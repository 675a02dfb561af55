/*
 * Welcome page that lets the user keep the current system wallpaper or pick a suggested one. The
 * suggestion is the last entry of the app's wallpaper resource array. When storage permission is
 * missing, the page skips itself. Tapping a thumbnail swaps the gray and color filters and the
 * tick marks. On next, the page either just advances or crops and sets the bundled image behind a
 * progress dialog, then advances once the crop task reports back.
 */
package com.ralsadex.android.launcher.welcome;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.common_lib.LogUtils;
import com.ralsadex.android.launcher.gallery3d.common.Utils;
import com.ralsadex.android.launcher.wallpaperpicker.WallpaperUtils;
import com.ralsadex.android.launcher.wallpaperpicker.common.CropAndSetWallpaperTask;
import com.ralsadex.android.launcher.wallpaperpicker.common.InputStreamProvider;

import java.util.ArrayList;

public class WelcomeWallPaperSubScreen extends WelcomeSubScreen {

    private static final String TAG = "WelcomeWallPaperSubScreen";

    /**
     * Parallel lists: the same index holds the small and the full drawable of one wallpaper, and
     * they are always added together.
     */
    private ArrayList<Integer> thumbResList = new ArrayList<Integer>();
    private ArrayList<Integer> wallPaperResList = new ArrayList<Integer>();
    private ImageView mImgCurrent;
    private ImageView mImgCurrentBg;
    private ImageView mImgCurrentTick;
    private ImageView mImgSuggest;
    private ImageView mImgSuggestBg;
    private ImageView mImgSuggestTick;
    /**
     * Starts false, matching the gray filter that loadData puts on the current-wallpaper image, so
     * the suggestion is the default choice.
     */
    private boolean isSelectCurrentWallPaper = false;
    /**
     * Saturation 0 gives a grayscale filter; saturation 1 leaves colors unchanged.
     */
    ColorMatrixColorFilter mGray, mColor;

    public WelcomeWallPaperSubScreen(Launcher launcher,
                                     WelcomeSubScreen nextScreen) {
        super(launcher, nextScreen);
    }

    @Override
    public void initSubScreen(Context c) {
        contentView = mInflater.inflate(R.layout.welcome_subscreen, null);
        // Returning true consumes every touch on the page, so touches do not fall through to
        // launcher views underneath.
        contentView.setOnTouchListener((view, motionEvent) -> true);
    }

    @Override
    protected void beforShow() {
        if (!checkStoragePermission()) {
            LogUtils.e(
                    "WelcomeWallPaperSubScreen",
                    "checkPermission() fail! skip to set wallpaper.");
            // Posted rather than called, so it runs after showSubScreen has set parentView and
            // attached the view that showNextScreen removes.
            contentView.post(this::showNextScreen);
            return;
        }

        TextView title = (TextView) contentView
                .findViewById(R.id.tv_welcome_title);
        title.setText(R.string.wallpaper);

        TextView mdetail = (TextView) contentView.findViewById(R.id.tv_welcome_title_detail);
        mdetail.setText(mContext.getString(R.string.welcome_wallpaper_content));

        loadData();
    }

    private void loadData() {
        Pair<ApplicationInfo, Integer> targetApp = getWallpaperArrayResourceId();
        if (targetApp == null) {
            LogUtils.e("WelcomeWallPaperSubScreen", "wallpaperArrayResourceId == null");
            return;
        }
        getWallPaperData(mContext.getResources(), targetApp);

        View view = mInflater.inflate(R.layout.welcome_wallpaper, null);

        mImgCurrentBg = view.findViewById(R.id.img_welcome_current_bg);
        mImgCurrent = view.findViewById(R.id.img_welcome_current);
        Drawable mCurrent = getCurrentWallPaper();
        if (mCurrent != null) {
            mImgCurrent.setImageDrawable(mCurrent);
        }
        mImgCurrent.setBackground(null);
        mImgCurrent.setOnClickListener(this);
        mImgSuggestBg = view.findViewById(R.id.img_welcome_suggested_bg);
        mImgSuggest = view.findViewById(R.id.img_welcome_suggested);
        // Needs at least one wallpaper with both drawables present; with empty lists, get(size -
        // 1) throws IndexOutOfBoundsException.
        mImgSuggest.setImageResource(thumbResList.get(thumbResList.size() - 1));
        mImgSuggest.setOnClickListener(this);
        mImgCurrentTick = view.findViewById(R.id.img_current_tick);
        mImgSuggestTick = view.findViewById(R.id.img_suggest_tick);


        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Point outSize = new Point();
        Point outSize2 = new Point();
        display.getCurrentSizeRange(outSize, outSize2);
        // The largest size range gives the display's longer edge, and half of it becomes the
        // preview row's height, e.g. 2340 gives 1170 px.
        float screenWidth = Math.max(outSize2.x, outSize2.y);
        FrameLayout content = (FrameLayout) contentView.findViewById(R.id.main_content);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth / 2));
        lp.topMargin = Utilities.pxFromDp(60, metrics);
        content.addView(view, lp);

        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.setSaturation(0);
        mGray = new ColorMatrixColorFilter(cMatrix);
        ColorMatrix cMatrix2 = new ColorMatrix();
        cMatrix2.setSaturation(1);
        mColor = new ColorMatrixColorFilter(cMatrix2);

        mImgCurrent.setColorFilter(mGray);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.img_welcome_suggested):
                onSelectWallPaper(false);
                break;
            case (R.id.img_welcome_current):
                onSelectWallPaper(true);
                break;
            case R.id.next_screen:
                setWallPaper();
                break;
            default:
                break;
        }
    }

    private void setWallPaper() {
        if (isSelectCurrentWallPaper) {

            showNextScreen();
            return;
        }
        // Showing the dialog also sets the processing flag, so onSelectWallPaper ignores taps
        // while the crop runs.
        showProgressDialog();
        Resources mResources = mContext.getResources();
        // The thumbnail list's last index selects the same wallpaper shown as the suggestion,
        // because both lists have the same length.
        int mSelectResId = wallPaperResList.get(thumbResList.size() - 1);
        InputStreamProvider inputStreamProvider = InputStreamProvider.fromResource(
                mResources, mSelectResId);
        Point windowSize = WallpaperUtils.getDefaultWallpaperSize(true,
                mResources, mContext.getWindow());

        Drawable d = mContext.getDrawable(mSelectResId);
        Point bitmapSize = null;
        if (null != d) {
            // The cast assumes the resource decodes to a BitmapDrawable. If no drawable is
            // returned, the window size stands in as the bitmap size.
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            bitmapSize = new Point(bitmap.getWidth(), bitmap.getHeight());
        } else {
            bitmapSize = new Point(windowSize);
        }

        RectF crop = Utils.getMaxCropRect(bitmapSize.x, bitmapSize.y,
                windowSize.x, windowSize.y, true);


        CropAndFinishHandler handler = new CropAndFinishHandler();
        CropAndSetWallpaperTask task = new CropAndSetWallpaperTask(
                inputStreamProvider, mContext, crop,
                inputStreamProvider.getRotationFromExif(mContext),
                windowSize.x, windowSize.y, handler);
        task.execute(1);
    }

    public class CropAndFinishHandler implements CropAndSetWallpaperTask.CropStateHandler {
        @Override
        public void beforeCrop() {
        }

        @Override
        public void run(boolean success) {
            if (mContext.getHandler() != null) {
                mContext.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        showNextScreen();
                    }
                }, 1000);
            } else {
                hideProgressDialog();
                showNextScreen();
            }
        }

    }

    public Pair<ApplicationInfo, Integer> getWallpaperArrayResourceId() {
        // Pairs this app's own info with its wallpapers array, so identifiers are resolved in this
        // package.
        Pair<ApplicationInfo, Integer> packageContextWallpaperPair = new Pair<ApplicationInfo, Integer>(
                mContext.getApplicationInfo(),
                R.array.wallpapers);
        return packageContextWallpaperPair;
    }

    public void onSelectWallPaper(boolean selectCurrent) {
        // Taps are ignored while a wallpaper is being set, and tapping the already selected side
        // changes nothing.
        if (isBackgroundProcessing()) {
            return;
        }
        if (this.isSelectCurrentWallPaper != selectCurrent) {
            this.isSelectCurrentWallPaper = selectCurrent;
            if (isSelectCurrentWallPaper) {
                mImgCurrent.setColorFilter(mColor);
                mImgSuggest.setColorFilter(mGray);
                mImgSuggestBg.setVisibility(View.GONE);
                mImgCurrentBg.setVisibility(View.VISIBLE);
                mImgCurrentTick.setVisibility(View.VISIBLE);
                mImgSuggestTick.setVisibility(View.GONE);
            } else {
                mImgCurrent.setColorFilter(mGray);
                mImgSuggest.setColorFilter(mColor);
                mImgSuggestBg.setVisibility(View.VISIBLE);
                mImgCurrentBg.setVisibility(View.GONE);
                mImgCurrentTick.setVisibility(View.GONE);
                mImgSuggestTick.setVisibility(View.VISIBLE);
            }
        }
    }

    public void getWallPaperData(Resources resources,
                                 Pair<ApplicationInfo, Integer> targetApp) {
        String[] mArray = resources.getStringArray(targetApp.second);
        if (thumbResList == null) {
            thumbResList = new ArrayList<Integer>();
        }
        thumbResList.clear();
        if (wallPaperResList == null) {
            wallPaperResList = new ArrayList<Integer>();
        }
        wallPaperResList.clear();
        // A name is kept only when both the drawable and its "_small" variant exist. For names a
        // and b where only b_small exists, both lists end up holding just b.
        for (String filename : mArray) {
            if (resources
                    .getIdentifier(filename, "drawable",
                            targetApp.first.packageName) != 0) {

                int thumbnailResId = resources
                        .getIdentifier(filename + "_small", "drawable",
                                targetApp.first.packageName); // small
                int wallPaperResId = resources.getIdentifier(filename,
                        "drawable", targetApp.first.packageName); // full
                if (thumbnailResId != 0 && wallPaperResId != 0) {
                    thumbResList.add(thumbnailResId);
                    wallPaperResList.add(wallPaperResId);
                }
            }
        }
    }

    private Drawable getCurrentWallPaper() {
        WallpaperManager manager = WallpaperManager.getInstance(mContext);
        // Returns the current system wallpaper as a drawable. When it is null, loadData leaves the
        // layout's own image in place.
        Drawable wallPaper = manager.getDrawable();
        return wallPaper;
    }
}
