/*
 * Starts WallpaperPickerActivity from the set-wallpaper action with storage reading granted, and
 * works with its thumbnail grid by adapter position. The tests set a bundled wallpaper and read it
 * back from Robolectric's wallpaper manager shadow. They check the permission request made when a
 * tile is clicked without storage access, and the padding of the grid's root and of recycled rows.
 * They also swipe on the drag layer to change pages while the picture stays at scroll 0. The
 * class's Config installs the ScreenPartsTest.WallpaperService shadow for every test.
 */
package com.ralsadex.android.launcher.wallpaperpicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralsadex.android.launcher.ScreenPartsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.time.Duration;

/** The picker opened by the system's "set wallpaper" action. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenPartsTest.WallpaperService.class)
public class WallpaperPickerTest {
    private WallpaperPickerActivity mActivity;
    private RecyclerView mGrid;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        mActivity = Robolectric.buildActivity(WallpaperPickerActivity.class,
                new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
        // Idling the looper lets the grid lay out and bind its holders, so
        // findViewHolderForAdapterPosition can find them.
        shadowOf(Looper.getMainLooper()).idle();
        mGrid = mActivity.findViewById(R.id.wallpaper_grid_list);
    }

    @Test
    public void thumbnailTileSetsTheWallpaper() throws Exception {
        Intent pick = new Intent(Intent.ACTION_SET_WALLPAPER).setPackage(mActivity.getPackageName());
        // The set-wallpaper action, limited to this package, must resolve to this picker activity.
        assertEquals(WallpaperPickerActivity.class.getName(),
                mActivity.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        // tile 0 picks a photo, tile 1 is the system default, tile 2 the first bundled wallpaper
        mGrid.findViewHolderForAdapterPosition(2).itemView.performClick();
        View set = mActivity.findViewById(R.id.set_wallpaper_button);
        assertTrue(set.isEnabled());
        set.performClick();
        // Polls up to 500 times, sleeping 10 ms of real time and idling the main looper each round
        // (about 5 s in total), until setting the wallpaper finishes the activity.
        for (int i = 0; i < 500 && !mActivity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mActivity.isFinishing());
        ShadowWallpaperManager wm = shadowOf(WallpaperManager.getInstance(mActivity));
        Bitmap wallpaper = wm.getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        // The centre pixel must equal the bundled wallpaper's colour exactly.
        assertEquals(0xFF1E88E5, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
        // a bundled wallpaper is cut twice as wide as the display, to scroll with the pages
        assertTrue(WallpaperUtils.isScroll());
    }

    @Test
    public void allowingStorageFromATilePicksIt() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Storage is denied first, so clicking tile 2 has to ask for the permission rather than
        // pick the tile.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        View set = mActivity.findViewById(R.id.set_wallpaper_button);
        mGrid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Request code 6 is answered with a denial, so the set button must stay disabled.
        mActivity.onRequestPermissionsResult(6, storage,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(set.isEnabled());

        // A second click must ask for the same storage permission again.
        mGrid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertArrayEquals(storage,
                shadowOf(mActivity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The grant answer, on the same request code, must finish the pending pick: tile 2 becomes
        // selected, the set button is enabled and the preview shows a drawable.
        mActivity.onRequestPermissionsResult(6, storage,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mGrid.findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertTrue(set.isEnabled());
        assertNotNull(((ImageView) mActivity.findViewById(R.id.wallpaper_preview)).getDrawable());
    }

    @Test
    public void thumbnailPaddingKeepsTheLayoutsAndResetsRecycledRows() {
        View root = (View) mGrid.getParent();
        int pad = mActivity.getResources().getDimensionPixelSize(R.dimen.wallpaper_thumbs_padding);
        assertEquals(pad, root.getPaddingLeft());
        // The root is padded on the left and top but not at the bottom.
        assertEquals(pad, root.getPaddingTop());
        assertEquals(0, root.getPaddingBottom());

        // 7 tiles: rows 0-2, 3-5 and 6; a holder of the last row recycled into the middle row
        RecyclerView.Adapter adapter = mGrid.getAdapter();
        // With three tiles to a row, seven tiles make rows 0-2, 3-5 and 6. Position 6 is alone in
        // the last row and position 4 is in the middle row.
        assertEquals(7, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(mGrid, 0);
        adapter.bindViewHolder(holder, 6);
        assertTrue(holder.itemView.getPaddingBottom() > 0);
        // Rebinding the same holder from position 6 to position 4 must clear the bottom padding
        // set for the last row and give the item its normal top padding.
        adapter.bindViewHolder(holder, 4);
        assertEquals(0, holder.itemView.getPaddingBottom());
        assertEquals(mActivity.getResources().getDimensionPixelSize(R.dimen.thumb_item_padding_top),
                holder.itemView.getPaddingTop());
    }

    @Test
    public void swipeOntoTheCustomPageAndBackLeavesThePictureInPlace() {
        mGrid.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View picture = mActivity.getWallpaperScrollView();
        // Each row holds the x positions for down, two moves and up, all at y 200. The first swipe
        // moves right from 20 to 260, and the second moves left from 260 to 20.
        int[][] swipes = {{20, 100, 200, 260}, {260, 180, 80, 20}};
        for (int page = 0; page < 2; page++) {
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i < 4; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                // Arguments are evaluated left to right, so each event takes the previous time as
                // its down time and a time 40 ms later as its event time.
                mActivity.getDragLayer().dispatchTouchEvent(
                        MotionEvent.obtain(t, t += 40, action, swipes[page][i], 200, 0));
            }
            // A second of looper time lets the page snap finish before the current page is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // The rightward swipe must land on page 0 and the leftward swipe must return to page
            // 1.
            assertEquals(page, mActivity.getCurrentWorkspaceScreen());
            // the custom page and the first home page show the picture from its left edge
            assertEquals(0, picture.getScrollX());
        }
    }
}
