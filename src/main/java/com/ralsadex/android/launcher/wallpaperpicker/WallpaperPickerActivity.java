package com.ralsadex.android.launcher.wallpaperpicker;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherApplication;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.WallpaperPreviewScrollController;
import com.ralsadex.android.launcher.gallery3d.common.Utils;
import com.ralsadex.android.launcher.wallpaperpicker.common.CropAndSetWallpaperTask;
import com.ralsadex.android.launcher.wallpaperpicker.common.InputStreamProvider;
import com.ralsadex.android.launcher.wallpaperpicker.thumbnails.WallpaperThumbnailsFragment;
import com.ralsadex.android.launcher.wallpaperpicker.tileinfo.DefaultWallpaperInfo;
import com.ralsadex.android.launcher.wallpaperpicker.tileinfo.PickImageInfo;
import com.ralsadex.android.launcher.wallpaperpicker.tileinfo.ResourceWallpaperInfo;
import com.ralsadex.android.launcher.wallpaperpicker.tileinfo.WallpaperTileInfo;

import java.util.ArrayList;

/**
 * Picks the wallpaper: a launcher window whose pages preview the selected tile behind them, over
 * the thumbnail grid, and a Set button that saves it. Tile 0 picks a photo, tile 1 is the system
 * default, then the bundled wallpapers of R.array.wallpapers.
 */
public class WallpaperPickerActivity extends Launcher implements WallpaperPreviewChanger {
    private static final int REQUEST_STORAGE_PERMISSION = 6;

    /** Set while the tile lists are ready before the thumbnail view is made. */
    public boolean needDelyInitThumbData;
    /** Whether the selected tile is a bundled wallpaper, cut left-aligned to scroll. */
    public boolean isCropBundleWallpaper;

    private final ArrayList<WallpaperTileInfo> mTiles = new ArrayList<>();
    private final ArrayList<Integer> mThumbResList = new ArrayList<>();
    private boolean mHasFcmWallpaper;
    private PickImageInfo mPickImageInfo;
    private WallpaperTileInfo mSelectedTile;
    private View mSelectedView;
    private View mClickPermissionView;
    private ImageView mPreview;
    private View mSetButton;
    private WallpaperThumbnailsFragment mThumbnails;
    /** The home launcher that the model bound to before this window took it. */
    private LauncherModel.Callbacks mHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mHome = LauncherAppState.getInstance(this).getModel().getCallback();
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.wallpaper_picker, getDragLayer());
        getWallpaperScrollView().setVisibility(View.VISIBLE);
        getWallpaperPreviewScrollController().initWallpaperPreviewChanger(this);
        mPreview = findViewById(R.id.wallpaper_preview);
        mSetButton = findViewById(R.id.set_wallpaper_button);
        mSetButton.setOnClickListener(v -> {
            setWallpaperButtonEnabled(false);
            mSelectedTile.onSave(this);
        });
        setWallpaperButtonEnabled(false);
        loadTiles();
        needDelyInitThumbData = true;
        mThumbnails = new WallpaperThumbnailsFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.wallpaper_thumbnails, mThumbnails).commit();
    }

    private void loadTiles() {
        mPickImageInfo = new PickImageInfo();
        mTiles.add(mPickImageInfo);
        mThumbResList.add(0);
        mTiles.add(new DefaultWallpaperInfo());
        mThumbResList.add(-1);
        Resources res = getResources();
        for (String name : res.getStringArray(R.array.wallpapers)) {
            int resId = res.getIdentifier(name, "drawable", getPackageName());
            int thumbId = res.getIdentifier(name + "_small", "drawable", getPackageName());
            if (resId != 0 && thumbId != 0) {
                mTiles.add(new ResourceWallpaperInfo(res, resId, thumbId));
                mThumbResList.add(thumbId);
            }
        }
    }

    public ArrayList<WallpaperTileInfo> getWallpaperTileInfoList() {
        return mTiles;
    }

    public boolean isHasFcmWallpaper() {
        return mHasFcmWallpaper;
    }

    public ArrayList<Integer> getThumbResList() {
        return mThumbResList;
    }

    /**
     * True while the storage permission that the tiles read with is missing; then it is asked
     * for when request is set.
     */
    public boolean requestPermissions(boolean request) {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (request) {
            requestPermissions(new String[]{permission}, REQUEST_STORAGE_PERMISSION);
        }
        return true;
    }

    /**
     * The tile clicked while the permission was asked for; once granted, the tile at its position
     * is clicked after the refreshed grid is laid out.
     */
    public void setClickPermissionView(View view) {
        mClickPermissionView = view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode == REQUEST_STORAGE_PERMISSION && results.length > 0
                && results[0] == PackageManager.PERMISSION_GRANTED) {
            mThumbnails.notifyData();
            if (mClickPermissionView != null) {
                RecyclerView grid = (RecyclerView) mClickPermissionView.getParent();
                int position = grid.getChildLayoutPosition(mClickPermissionView);
                grid.post(() -> grid.findViewHolderForAdapterPosition(position)
                        .itemView.performClick());
            }
        }
        mClickPermissionView = null;
    }

    public void selectTile(View view) {
        if (mSelectedView != null) {
            mSelectedView.setSelected(false);
        }
        view.setSelected(true);
        mSelectedView = view;
        mSelectedTile = (WallpaperTileInfo) view.getTag();
    }

    public void setWallpaperButtonEnabled(boolean enabled) {
        mSetButton.setEnabled(enabled);
    }

    /**
     * Shows the picture behind the pages as it is to be set: the display's height, and twice its
     * width for a bundled wallpaper, which then moves by one step from page to page.
     */
    public void setPreview(Drawable drawable) {
        mPreview.setImageDrawable(drawable);
        Point size = WallpaperUtils.getDefaultWallpaperSize(isCropBundleWallpaper, getResources(), getWindow());
        mPreview.setLayoutParams(new FrameLayout.LayoutParams(size.x, size.y));
        WallpaperUtils.setScroll(isCropBundleWallpaper);
        int pages = getWorkspace().getChildCount() - (getWorkspace().hasCustomContent() ? 1 : 0);
        WallpaperPreviewScrollController controller = getWallpaperPreviewScrollController();
        controller.setWallpaperOffsetSteps(1f / Math.max(1, pages - 1));
        controller.setPreviewWallpaperStep(isCropBundleWallpaper, size.x, 0, pages);
        controller.scrollToScreen(false);
    }

    /** The lock screen shows the picture alone: the thumbnails make way. */
    @Override
    public void doLockScreenPreview() {
        findViewById(R.id.wallpaper_thumbnails).setVisibility(View.INVISIBLE);
    }

    @Override
    public void doHomeScreenPreview() {
        findViewById(R.id.wallpaper_thumbnails).setVisibility(View.VISIBLE);
    }

    /** The preview runs while this window is in front. */
    @Override
    protected void onResume() {
        LauncherApplication.setInWallpaper(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LauncherApplication.setInWallpaper(false);
    }

    /** Back leaves the picker, unlike the home launcher's Back. */
    @Override
    public void onBackPressed() {
        finish();
    }

    /** The model's binds and the custom page's cards go back to the home launcher. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getModel().initialize(mHome);
        if (mHome instanceof Launcher) {
            ((Launcher) mHome).reloadCustomContent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PickImageInfo.REQUEST_PICK_IMAGE && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            mPickImageInfo.onImagePicked(this, data.getData());
        }
    }

    /**
     * Cuts the image to the wallpaper size, left-aligned for a bundled wallpaper and centred for a
     * photo, sets it and closes the picker.
     */
    public void cropAndSetWallpaper(InputStreamProvider provider) {
        Point bounds = provider == null ? null : provider.getImageBounds();
        if (bounds == null) {
            return;
        }
        int rotation = provider.getRotationFromExif(this);
        if (rotation % 180 != 0) {
            bounds.set(bounds.y, bounds.x);
        }
        Point size = WallpaperUtils.getDefaultWallpaperSize(isCropBundleWallpaper,
                getResources(), getWindow());
        RectF crop = Utils.getMaxCropRect(bounds.x, bounds.y, size.x, size.y,
                isCropBundleWallpaper);
        new CropAndSetWallpaperTask(provider, this, crop, rotation, size.x, size.y,
                new CropAndSetWallpaperTask.CropStateHandler() {
                    @Override
                    public void beforeCrop() {
                    }

                    @Override
                    public void run(boolean success) {
                        if (success) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            setWallpaperButtonEnabled(true);
                        }
                    }
                }).execute(WallpaperManager.FLAG_SYSTEM);
    }
}
