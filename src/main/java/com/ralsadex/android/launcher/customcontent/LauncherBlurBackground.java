/*
 * Builds a blurred copy of the static wallpaper and shows it as this view's background.
 * createBlurWallpaperBitmap crops the wallpaper to the part visible at the current page offset,
 * downsamples it and keeps it behind a weak reference. updateWallpaperBlurBg then copies that crop
 * and blurs the copy with a radius scaled by progress. The blur runs either on the calling thread
 * or on the worker looper, and worker results hop through two handlers to reach the UI thread. One
 * static RenderScript is shared by all instances, created in the background and destroyed when the
 * last attached instance detaches. setLauncher must be called before either method, since both
 * dereference mLauncher.
 */
package com.ralsadex.android.launcher.customcontent;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ralsadex.android.launcher.InsettableFrameLayout;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherApplication;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.common_lib.RomUtils;
import com.ralsadex.android.launcher.config.FeatureFlags;
import com.ralsadex.android.launcher.graphics.GradientView;
import com.ralsadex.android.launcher.nativeblur.NativeHelper;
import com.tct.common.concurrent.AsyncTaskExecutors;

import java.lang.ref.WeakReference;

/**
 * 背景高斯模糊
 * Launcher的背景高斯模糊
 */
public class LauncherBlurBackground extends InsettableFrameLayout {
    /**
     * Caps the display size used for downsampling; half of the smaller of decor size and cap gives
     * the target, so the crop is at most 360 px wide and 720 px high.
     */
    private static final int WALLPAPER_WIDTH_MAX = 720;
    private static final int WALLPAPER_HEIGHT_MAX = 1440;
    /**
     * Largest blur radius, reached at blurProgress 1, and the upper clamp applied to every radius
     * passed to a blur call.
     */
    private static final int WALLPAPER_BLUR_RADIUS = 25;
    /**
     * A new blur is produced only when the radius moves by more than this from the last applied
     * one.
     */
    private static final int BLUR_THRESHOLD = 1;

    /**
     * Keys for the screen size as measured in portrait; updateScreenSize writes them only in
     * portrait and reads them swapped in landscape.
     */
    private static final String PREF_SCREEN_WIDTH_PX = "pref_screen_width_px";
    private static final String PREF_SCREEN_HEIGHT_PX = "pref_screen_height_px";

    private static final int MSG_UPDATE_BLUR_UI = 1;
    private static final boolean BLUR_DEBUG = false;
    private static final String TAG = "LauncherBlurBackground";

    /**
     * Shared by all instances; null while creation is pending, after a failed creation, or after
     * the last detach.
     */
    private static RenderScript rs;
    /**
     * Number of attached instances; when it drops to zero on detach, the shared script is
     * destroyed.
     */
    private static int sAttachedCount;
    private static boolean sScriptCreating;
    private static final boolean IS_MTK_OR_QUALCOMM = RomUtils.isHardWareVendorQualcomm() || RomUtils.isHardWareVendorMediaTek();
    private static final boolean IS_HUAWEI = RomUtils.isHuaWei();

    /**
     * NONE only releases the cached crop; OFFSET_CHANGE recrops only when the offset differs from
     * the last one; WALLPAPER_CHANGE and EMPTY_CREATE always recrop.
     */
    public enum CreateType {
        WALLPAPER_CHANGE,
        OFFSET_CHANGE,
        EMPTY_CREATE,
        NONE
    }

    /**
     * Radius of the last blur request; 0 means nothing is shown, so the next radius of 2 or more
     * triggers a blur.
     */
    private int mLastBlurProgress = 0;
    private int mScreenWidth;
    private int mScreenHeight;

    private int mDecorWidth;
    private int mDecorHeight;
    private WallpaperManager mWallpaperManager;
    private float mLastOffset = 0f;
    private Launcher mLauncher;
    /**
     * A 1x1 sentinel stored in place of a crop when no wallpaper bitmap could be made;
     * updateWallpaperBlurBg compares against it to hide the view.
     */
    private Bitmap mDefaultEmptyBitmap;

    /**
     * Held weakly, so the collector may drop the crop; updateWallpaperBlurBg rebuilds it when the
     * reference is empty or recycled.
     */
    private WeakReference<Bitmap> mWeakBitmap;

    /**
     * Worker handler runs blur jobs and forwards results; UI handler applies the blurred bitmap as
     * background.
     */
    private Handler mWorkerHandler;
    private Handler mUiHandler;


    public LauncherBlurBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroys the shared script on the worker looper once no instance is attached;
        // onAttachedToWindow starts a new one.
        sAttachedCount--;
        if (rs != null && sAttachedCount <= 0) {
            // rs is cleared before the destroy is posted, so any later blur() call sees null and
            // skips blurring instead of using a destroyed script; the destroy is queued behind
            // blur jobs already posted to the worker looper.
            final RenderScript script = rs;
            rs = null;
            mWorkerHandler.post(script::destroy);
        }
    }

    /**
     * Both handlers are created here, so the worker handler exists before any detach posts a
     * destroy to it.
     */
    private void init() {
        initScript(getContext());
        // init a default bitmap use for later comparing.
        mDefaultEmptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        mWorkerHandler = new Handler(LauncherModel.getWorkerLooper(), mWorkerCallback);
        mUiHandler = new Handler(Looper.getMainLooper(), mUiCallback);
    }

    /**
     * Static and shared across instances; the result is published to rs only when the background
     * task completes, so blur() returns false until then.
     */
    public static void initScript(final Context context) {
        // Skipped while a script exists or is being created; a failed creation leaves rs null and blurring off.
        if (rs == null && !sScriptCreating) {
            if (FeatureFlags.GO_DISABLE_BLUR) {
                return;
            }
            // Set before submitting, so calls made while creation is in flight do not start a
            // second one.
            sScriptCreating = true;
            AsyncTaskExecutors.createThreadPoolExecutor().submit("BlurEngine", new AsyncTask<Void, Void, RenderScript>() {
                @Override
                protected RenderScript doInBackground(Void... voids) {
                    // renderscript is heavy job and must be created in background
                    RenderScript res = null;
                    try {
                        res = RenderScript.create(context);
                    } catch (Exception e) {
                        Log.e(TAG, "initScript error", e);
                        return null;
                    }

                    return res;
                }

                @Override
                protected void onPostExecute(RenderScript renderScript) {
                    // Clears the guard even when creation failed; rs then stays null, and a later
                    // call, such as from onAttachedToWindow, tries again.
                    sScriptCreating = false;
                    rs = renderScript;
                    super.onPostExecute(renderScript);
                }
            }, new Void[0]);
        }
    }

    /**
     * Must be called before createBlurWallpaperBitmap or updateWallpaperBlurBg, which use both
     * fields.
     */
    public void setLauncher(Launcher l) {
        this.mLauncher = l;
        mWallpaperManager = WallpaperManager.getInstance(getContext());
    }

    /**
     * Equal insets return early; otherwise each child is reset and the new insets are recorded.
     */
    @Override
    public void setInsets(Rect insets) {
        if (insets.equals(mInsets)) {
            return;
        }

        final int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            setFrameLayoutChildInsets(child, insets, mInsets);
        }
        mInsets.set(insets);
    }

    @Override
    public void setFrameLayoutChildInsets(View child, Rect newInsets, Rect oldInsets) {
        child.setPadding(0, 0, 0, 0);
    }

    /**
     * Recycles the cached crop and empties the reference, but keeps the reference object, so the
     * next update sees it empty and rebuilds.
     */
    private void releaseWeakRef() {
        if (mWeakBitmap != null) {
            if (mWeakBitmap.get() != null && !mWeakBitmap.get().isRecycled()) {
                mWeakBitmap.get().recycle();
            }
            mWeakBitmap.clear();
        }
    }

    /**
     * Recomputes the cached crop of the wallpaper for the given page offset in [0, 1]; offset 0
     * takes the left edge of the scrollable range and 1 the right edge. The result is either a
     * downsampled crop or the 1x1 sentinel when there is a live wallpaper, no bitmap or a
     * degenerate size.
     */
    public void createBlurWallpaperBitmap(CreateType type, float offset) {
        if (!LauncherApplication.isWallpaperBlur()) {
            return;
        }
        if (FeatureFlags.GO_DISABLE_BLUR) {
            return;
        }
        if (type == CreateType.NONE) {
            releaseWeakRef();
            return;
        }
        if (type == CreateType.OFFSET_CHANGE) {
            if (mLastOffset == offset) {
                return;
            }
            // While hidden, a new offset clears the old background so a stale crop is not shown
            // when the view reappears.
            if (getVisibility() != VISIBLE) {
                setBackground(null);
            }
        } else if (type == CreateType.EMPTY_CREATE
                || type == CreateType.WALLPAPER_CHANGE) {
            // nothing;
        } else {
            releaseWeakRef();
            return;
        }
        // Stored before the permission check, so a run denied by permission still suppresses a
        // repeat at the same offset.
        mLastOffset = offset;
        long startTimeMillis = System.currentTimeMillis();
        // The old crop is recycled and the reference dropped before any early return, so a denied
        // run leaves mWeakBitmap null.
        if (mWeakBitmap != null) {
            if (mWeakBitmap.get() != null) {
                mWeakBitmap.get().recycle();
            }
            mWeakBitmap.clear();
            mWeakBitmap = null;
        }
        // No read storage permission, don't generate bitmap.
        if (!mLauncher.hasReadStoragePermission()) {
            return;
        }

        Bitmap bitmap = null;
        updateScreenSize();
        // A live wallpaper has no bitmap to crop and falls through to the sentinel.
        if (mWallpaperManager.getWallpaperInfo() != null) { // live wallpaper
            bitmap = null;
        } else {
            Bitmap wallpaper = ((BitmapDrawable) mWallpaperManager.getDrawable()).getBitmap();
            //to avoid bitmap was recycled
            if (wallpaper != null && wallpaper.isRecycled()) {
                // Drops the wallpaper manager's cached copy so getDrawable loads a fresh bitmap.
                mWallpaperManager.forgetLoadedWallpaper();
                wallpaper = ((BitmapDrawable) mWallpaperManager.getDrawable()).getBitmap();
            }
            if (wallpaper == null) {
                bitmap = null;
            } else {
                int wallpaperWidth = wallpaper.getWidth();
                int wallpaperheight = wallpaper.getHeight();
                // Width the wallpaper scrolls beyond the decor view; 0 when the decor spans the
                // whole screen.
                int wallpaperShiftRange = mScreenWidth - mDecorWidth;
                int cropWidth;
                int cropHeight;
                float cropLeft;
                float cropTop;

                // When this resource flag is set, the crop is sized from the decor view and the
                // part of the wallpaper it shows, rather than from the stored screen size.
                if (getResources().getBoolean(R.bool.def_is_mtk_system_ui)) { //if MTK customization.
                    cropWidth = mDecorWidth;
                    // visiable percent of wallpaper on screen
                    float visiablePercent = (float) (wallpaperWidth - wallpaperShiftRange) / mDecorWidth;

                    //Note: actual screenWidth/decorWidth might has different size when scroll on MTK platform
                    float wallpaperRatio = mDecorWidth * 1.0f / mDecorHeight;
                    // The height limits the crop here, so the crop takes the full wallpaper height
                    // and a width at the decor aspect ratio.
                    if ((float) wallpaperheight / mDecorHeight < visiablePercent) {
                        cropWidth = (int) (wallpaperheight * wallpaperRatio);
                        cropHeight = wallpaperheight;
                    } else {
                        if (visiablePercent < 1) {
                            cropWidth = (int) (wallpaperWidth - wallpaperShiftRange * visiablePercent);
                        } else if (wallpaperWidth < mDecorWidth * 2) {
                            cropWidth = (int) (wallpaperWidth - wallpaperShiftRange * visiablePercent);
                        }
                        cropHeight = (int) (cropWidth / wallpaperRatio);
                    }
                    // Slides the crop across the leftover width in proportion to offset.
                    cropLeft = (int) Math.abs((wallpaperWidth - wallpaperShiftRange * visiablePercent - cropWidth) * offset) + 0;
                    cropTop = (cropHeight < wallpaperheight ? (wallpaperheight - cropHeight) / 2.0f : 0) + 0;

                } else {
                    float itemRatio = (float) mScreenWidth / mScreenHeight;

                    // scale that makes the wallpaper just cover the screen
                    float scaleRate = Math.min((float) wallpaperheight / mScreenHeight, (float) wallpaperWidth / mScreenWidth);
                    int scaledHeight = (int) (wallpaperheight / scaleRate);
                    int scaledWidth = (int) (wallpaperWidth / scaleRate);

                    // The branch is chosen by which scaled side is relatively shorter; in the
                    // 2160x2340 example, width 2.0 is not below height 1.0, so the else branch
                    // runs.
                    if ((float) scaledWidth / mScreenWidth < (float) scaledHeight / mScreenHeight) {
                        float expectWidth = Math.min(scaledWidth, wallpaperWidth);
                        cropHeight = (int) (expectWidth / itemRatio);
                        cropWidth = (int) (expectWidth - wallpaperShiftRange * Math.min(scaleRate, 1));

                        // Below 1 the crop is centred within the original height; otherwise it is
                        // centred within the scaled height.
                        if (scaleRate <= 0.99999f) {
                            cropTop = Math.max((wallpaperheight - cropHeight) / 2.0f, 0) + 0;
                        } else {
                            // center after scale
                            cropTop = Math.max((scaledHeight - cropHeight) / 2.0f, 0) + 0;
                        }
                    } else {
                        // In the example, cropHeight = 2340 and cropWidth is about 2340 ×
                        // 1080/2340 = 1080, minus a shift of 0, with the crop at the top.
                        cropHeight = Math.min(scaledHeight, wallpaperheight);
                        cropWidth = (int) ((int) (cropHeight * itemRatio) - wallpaperShiftRange * Math.min(scaleRate, 1));

                        cropTop = 0;
                    }

                    //smooth the cropLeft position
                    if (scaleRate <= 0.99999f) {
                        cropLeft = (int) Math.abs((wallpaperWidth - wallpaperShiftRange * Math.min(scaleRate, 1) - cropWidth) * offset) + 0;
                    } else {
                        cropLeft = (int) Math.abs((scaledWidth - wallpaperShiftRange * Math.min(scaleRate, 1) - cropWidth) * offset) + 0;
                    }
                }
                // keep the crop area inside the wallpaper
                if (cropWidth + cropLeft > wallpaperWidth) {
                    cropWidth = (int) (wallpaperWidth - cropLeft);
                }
                if (cropHeight + cropTop > wallpaperheight) {
                    cropHeight = (int) (wallpaperheight - cropTop);
                }

                // A zero or negative size becomes 1; a size of 1 then skips cropping, so the
                // sentinel is stored.
                int blurWidth = cropWidth > 0 ? cropWidth : 1;
                int blurHeight = cropHeight > 0 ? cropHeight : 1;

                if (blurWidth > 1 && blurHeight > 1) {
                    //before blur, scale bitmap to actual blur width/height
                    float blurScaleRate = Math.min(mDecorHeight, WALLPAPER_HEIGHT_MAX) * 0.5f / blurHeight;


                    blurScaleRate = Math.min(blurScaleRate, 1);
                    //to reduce the size of bitmap apply
                    blurScaleRate = Math.min(Math.min(mDecorWidth, WALLPAPER_WIDTH_MAX) * 0.5f / blurWidth, blurScaleRate);

                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.setScale(blurScaleRate, blurScaleRate);

                    if (wallpaper.isRecycled()) {
                        bitmap = null;
                    } else {
                        try {
                            bitmap = Bitmap.createBitmap(wallpaper, (int) cropLeft, (int) cropTop, blurWidth, blurHeight, scaleMatrix, false);
                        } catch (OutOfMemoryError e) {
                            Log.e(TAG, "createBlurWallpaperBitmap OutOfMemoryError");
                            // Retries once at half the scale; a second OutOfMemoryError is not
                            // caught here.
                            scaleMatrix.setScale(blurScaleRate / 2.0f, blurScaleRate / 2.0f);
                            bitmap = Bitmap.createBitmap(wallpaper, (int) cropLeft, (int) cropTop, blurWidth, blurHeight, scaleMatrix, false);
                        }
                    }
                }
            }
        }
        // The sentinel marks that nothing can be blurred, so later updates hide the view instead
        // of recropping.
        if (bitmap == null) {
            bitmap = mDefaultEmptyBitmap;
        }
        mWeakBitmap = new WeakReference<>(bitmap);
    }

    /**
     * After this, the next update with a radius of 2 or more redraws the blur.
     */
    public void resetLastBlurProgress() {
        mLastBlurProgress = 0;
    }

    /**
     * Maps blurProgress in [0, 1] to a blur radius and shows the blurred crop as background,
     * hiding the view at radius 0. With saveImage true the blur runs on the worker looper and
     * reaches the UI through the handlers; otherwise it runs on the calling thread. pageProgress
     * is used only when the crop has to be rebuilt.
     */
    public void updateWallpaperBlurBg(float blurProgress, float pageProgress, boolean saveImage) {
        if (!LauncherApplication.isWallpaperBlur() || FeatureFlags.GO_DISABLE_BLUR) {
            return;
        }
        // Without read permission the view is hidden and the gradient view takes the full progress
        // instead.
        if (!mLauncher.hasReadStoragePermission()) {
            if (getVisibility() != View.GONE) {
                setBackground(null);
                setVisibility(View.GONE);
            }
            mLastBlurProgress = 0;
            GradientView gradientView = mLauncher.getGradientView();
            if (gradientView != null) {
                gradientView.setProgress(blurProgress);
            }
            return;
        }

        // On the custom content page the gradient view is reset to 0, so only this blur shows.
        if (mLauncher.isOnCustomContent()) {
            GradientView gradientView = mLauncher.getGradientView();
            if (gradientView != null && gradientView.getProgress() != 0) {
                gradientView.setProgress(0);
            }
        }
        // Example: blurProgress 0.5 gives (int)(25 × 0.5) = 12; any value below 0.04 gives 0.
        int newBlurProgress = (int) (WALLPAPER_BLUR_RADIUS * blurProgress);

        if (newBlurProgress <= 0) {
            if (getVisibility() != View.GONE) {
                setBackground(null);
                setVisibility(View.GONE);
            }
            mLastBlurProgress = 0;
            return;
        }

        Bitmap bitmap = null;
        try {
            // Rebuilds the crop when it was never made, was collected or was recycled.
            if (mWeakBitmap == null || mWeakBitmap.get() == null || mWeakBitmap.get().isRecycled()) {
                createBlurWallpaperBitmap(CreateType.EMPTY_CREATE, pageProgress);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException", e);
            createBlurWallpaperBitmap(CreateType.EMPTY_CREATE, pageProgress);
        }

        bitmap = mWeakBitmap.get();
        if (bitmap == null || bitmap.isRecycled()) {
            setBackground(null);
            setVisibility(View.GONE);
            mLastBlurProgress = 0;
            return;
        }
        // The sentinel means no real crop exists, so the view is hidden.
        if (bitmap.equals(mDefaultEmptyBitmap)) {
            setBackground(null);
            setVisibility(View.GONE);
            mLastBlurProgress = 0;
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        long startTimeMillis = System.currentTimeMillis();
        // Example: with the last radius at 12, a new radius of 13 is skipped and 14 redraws.
        if (Math.abs(mLastBlurProgress - newBlurProgress) > BLUR_THRESHOLD) {
            try {
                // The blur writes into a copy, so the cached crop stays unblurred and can be
                // reused for other radii.
                final Bitmap blurBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                if (saveImage) {
                    mWorkerHandler.post(() -> {
                        if (IS_HUAWEI && !IS_MTK_OR_QUALCOMM) {
                            NativeHelper.blurBitmap(blurBitmap, Math.min(Math.max(newBlurProgress, 1), WALLPAPER_BLUR_RADIUS));
                            // Removing pending messages first means that when jobs queue up, only
                            // the newest result is forwarded.
                            mWorkerHandler.removeMessages(MSG_UPDATE_BLUR_UI);
                            mWorkerHandler.obtainMessage(MSG_UPDATE_BLUR_UI, blurBitmap).sendToTarget();
                        } else {
                            if (blur(blurBitmap, Math.min(Math.max(newBlurProgress, 1), WALLPAPER_BLUR_RADIUS))) {
                                mWorkerHandler.removeMessages(MSG_UPDATE_BLUR_UI);
                                mWorkerHandler.obtainMessage(MSG_UPDATE_BLUR_UI, blurBitmap).sendToTarget();
                            }
                        }
                    });
                } else if (IS_HUAWEI && !IS_MTK_OR_QUALCOMM) {
                    // Call the native interface directly on the calling thread
                    NativeHelper.blurBitmap(blurBitmap, Math.min(Math.max(newBlurProgress, 1), WALLPAPER_BLUR_RADIUS));
                    setBackground(new BitmapDrawable(getResources(), blurBitmap));
                } else {
                    // On the RenderScript path a failed blur leaves the current background
                    // unchanged.
                    if (blur(blurBitmap, Math.min(Math.max(newBlurProgress, 1), WALLPAPER_BLUR_RADIUS))) {
                        setBackground(new BitmapDrawable(getResources(), blurBitmap));
                    }
                }
                // Recorded even when the blur runs later on the worker or fails, so the threshold
                // check compares against the requested radius.
                mLastBlurProgress = newBlurProgress;
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "updateWallpaperBlurBg OutOfMemoryError");
            }
        }

    }

    /**
     * Final hop on the main looper: the blurred bitmap becomes the background.
     */
    private final Handler.Callback mUiCallback = msg -> {
        if (msg.what == MSG_UPDATE_BLUR_UI) {
            final Bitmap bitmap = (Bitmap) msg.obj;
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }
        return true;
    };

    /**
     * Runs on the worker looper and forwards the result to the UI handler, replacing any result
     * still pending there.
     */
    private final Handler.Callback mWorkerCallback = msg -> {
        if (msg.what == MSG_UPDATE_BLUR_UI && mUiHandler != null) {
            mUiHandler.removeMessages(msg.what);
            mUiHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
        }

        return true;
    };

    /**
     * Decor size is read live; screen size comes from preferences and falls back to the decor size
     * when missing.
     */
    private void updateScreenSize() {
        mDecorWidth = mLauncher.getWindow().getDecorView().getWidth();
        mDecorHeight = mLauncher.getWindow().getDecorView().getHeight();

        SharedPreferences pref = Utilities.getPrefs(mLauncher);
        mScreenWidth = pref.getInt(PREF_SCREEN_WIDTH_PX, -1);
        mScreenHeight = pref.getInt(PREF_SCREEN_HEIGHT_PX, -1);
        boolean isLandCape = mLauncher.getDeviceProfile().isLandscape;
        // In landscape the stored portrait values are swapped, and fallbacks are not persisted, so
        // landscape sizes are never saved as portrait ones.
        if (isLandCape) {
            mScreenWidth = pref.getInt(PREF_SCREEN_HEIGHT_PX, -1);
            mScreenHeight = pref.getInt(PREF_SCREEN_WIDTH_PX, -1);
            if (mScreenWidth == -1) {
                mScreenWidth = mLauncher.getWindow().getDecorView().getWidth();
            }
            if (mScreenHeight == -1) {
                mScreenHeight = mLauncher.getWindow().getDecorView().getHeight();
            }
        } else {
            if (mScreenWidth == -1) {
                mScreenWidth = mLauncher.getWindow().getDecorView().getWidth();
                pref.edit().putInt(PREF_SCREEN_WIDTH_PX, mScreenWidth).apply();
            }
            if (mScreenHeight == -1) {
                mScreenHeight = mLauncher.getWindow().getDecorView().getHeight();
                pref.edit().putInt(PREF_SCREEN_HEIGHT_PX, mScreenHeight).apply();
            }
        }
    }

    /*
 * Blurs the bitmap in place.
 */
    private boolean blur(Bitmap bitmap, int radius) {
        // rs is read once into a local, so a detach that clears rs mid-call does not change the
        // script used here.
        final RenderScript script = rs;
        if (script == null) {
            // Renderscript can fail to initialise, in which case we should just not do any blurring.
            return false;
        }
        try {
            // Output has the same type as the input, and the result is copied back into the bitmap
            // in place.
            Allocation input = Allocation.createFromBitmap(script, bitmap);
            Allocation output = Allocation.createTyped(script, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
            blur.setRadius(radius);
            blur.setInput(input);
            blur.forEach(output);
            output.copyTo(bitmap);
            input.destroy();
            output.destroy();
            blur.destroy();
            return true;
        } catch (RSRuntimeException e) {
            Log.e(TAG, "blur error", e);
        }
        return false;
    }

    /**
     * Counts this instance as attached and starts script creation if no script exists.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sAttachedCount++;
        if (rs == null) {
            initScript(getContext());
        }
    }
}
