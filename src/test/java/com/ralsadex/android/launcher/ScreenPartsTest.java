/*
 * Drives a launcher started with the default favorites, or the wallpaper picker, under Robolectric
 * on a 360 by 640 dp mdpi screen, where one dp is one pixel, with native graphics so drawn pixels
 * can be read back. It checks what the screen shows: page indicator markers, text and indicator
 * colours taken from the wallpaper, the folder preview grid, the scrolling wallpaper preview and
 * the notch height. Time moves only through the paused main looper, so idle advances its clock and
 * delayed work such as the long press runs without real waiting. The swipe and touch helpers build
 * raw MotionEvents and dispatch them to a drag layer. setWallpaper stores a bitmap and broadcasts
 * the change, and the nested shadow hands that bitmap back as the drawn wallpaper.
 */
package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.compat.NotchCompatFactory;
import com.ralsadex.android.launcher.compat.NotchCompatFactoryImpl;
import com.ralsadex.android.launcher.folder.FolderIcon;
import com.ralsadex.android.launcher.mode.LauncherModeManager;
import com.ralsadex.android.launcher.model.ModelWriter;
import com.ralsadex.android.launcher.pageindicators.PageIndicator;
import com.ralsadex.android.launcher.pageindicators.PageIndicatorDragDots;
import com.ralsadex.android.launcher.util.NotchUtils;
import com.ralsadex.android.launcher.wallpaperpicker.WallpaperPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The page indicator, the colours from the wallpaper, the folder preview, the wallpaper preview, the notch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = ScreenPartsTest.WallpaperService.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenPartsTest {

    /** The system wallpaper service, as far as Robolectric lacks it: the wallpaper set is the one drawn. */
    @Implements(WallpaperManager.class)
    public static class WallpaperService extends ShadowWallpaperManager {
        /**
         * Wraps the bitmap most recently stored for the system flag, so the launcher reads back
         * exactly the single colour setWallpaper filled in.
         */
        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
    }

    @Test
    public void indicatorFollowsPageChanges() throws Exception {
        Launcher launcher = LauncherStartTest.startWithDefaultFavorites();
        // The cast holds only while the workspace uses the drag-dots indicator, and any other
        // indicator type fails here with a ClassCastException.
        PageIndicatorDragDots indicator = (PageIndicatorDragDots) launcher.getWorkspace().getPageIndicator();
        // The custom content page, left of home, has the first marker.
        assertEquals(2, indicator.getPageIndicatorMarkers().size());
        // Binding screen ids 0 and 7 adds one page after home, which raises the marker count from
        // two to three.
        launcher.bindScreens(new ArrayList<>(Arrays.asList(0L, 7L)));
        // Binding posts work to the main looper, and 100 ms of looper time lets it run before the
        // markers are counted.
        idle(100);
        assertEquals(3, indicator.getPageIndicatorMarkers().size());

        // Page index 2 is the third page, so the handle's description, which counts from one,
        // reads page 3 of 3. The asserts follow at once, so the snap must update the active marker
        // without further idling.
        launcher.getWorkspace().snapToPage(2);
        assertEquals(2, indicator.getActiveMarkerIndex());
        assertTrue(indicator.getPageIndicatorMarkers().get(2).isActivated());
        assertEquals("Page 3 of 3", indicator.getAllAppsHandle().getContentDescription().toString());

        // Held for a second, the markers widen; sliding onto the home page's marker turns to its page.
        touch(launcher, MotionEvent.ACTION_DOWN, indicator.getPageIndicatorMarkers().get(2));
        // 1100 ms passes the one-second hold with some margin, so the widening has already begun
        // by the check.
        idle(1100);
        assertTrue(indicator.isDragWiden());
        idle(100);
        // touch measures the marker's rect at each call, so the move and the up land on marker 1's
        // centre as laid out after the widening.
        touch(launcher, MotionEvent.ACTION_MOVE, indicator.getPageIndicatorMarkers().get(1));
        touch(launcher, MotionEvent.ACTION_UP, indicator.getPageIndicatorMarkers().get(1));
        assertEquals(1, launcher.getCurrentWorkspaceScreen());
        assertEquals(1, indicator.getActiveMarkerIndex());
        // Besides turning the page, the up must also clear the touch-snap state.
        assertTrue(!indicator.isTouchSnapActive());
    }

    @Test
    public void darkWallpaperTurnsTextLight() throws Exception {
        // The grant comes before the wallpaper is set and before the launcher starts, so the
        // launcher's first read of the wallpaper already has it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A gray wallpaper set on the application before start gives the launcher a known colour
        // to begin from.
        setWallpaper(RuntimeEnvironment.getApplication(), Color.GRAY);
        Launcher launcher = LauncherStartTest.startWithDefaultFavorites();
        // The cell at column 0, row 3 of screen 0 must hold a TextView in the default favorites
        // layout, or the cast fails.
        TextView settings = (TextView) launcher.getWorkspace().getScreenWithId(0).getChildAt(0, 3);

        // setWallpaper idles 100 ms after the broadcast, so the recoloured text and indicator can
        // be read at once. A white wallpaper gives black text and a black indicator.
        setWallpaper(launcher, Color.WHITE);
        assertEquals(Color.BLACK, settings.getCurrentTextColor());
        assertEquals(Color.BLACK, PageIndicator.getIndicatorColor());
        // rgb(20, 20, 40) is dark enough to flip both the text and the indicator to white.
        setWallpaper(launcher, Color.rgb(20, 20, 40));
        assertEquals(Color.WHITE, settings.getCurrentTextColor());
        assertEquals(Color.WHITE, PageIndicator.getIndicatorColor());
        assertEquals(Color.WHITE, launcher.getColorfulChanger().getSupportsDarkTextColor());
    }

    @Test
    public void pickedWallpaperIsPreviewedBehindThePagesThatMoveItAndATapSwitchesToTheLockScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The singletons are cleared before the preference is written and the launcher started, so
        // no manager cached by an earlier test answers with an old mode.
        ProcessSingletons.reset();
        Utilities.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(LauncherModeManager.LAUNCHER_MODE_PREF_KEY, false).commit();
        Launcher home = LauncherStartTest.startWithDefaultFavorites();
        // Three home pages: an icon of the first goes to each of two new pages.
        ModelWriter writer = home.getModelWriter();
        // Screen order 0, 7, 8 makes three home pages. The two moves then put an icon at cell (0,
        // 0) of screens 7 and 8, so neither new page is empty.
        writer.updateWorkspaceScreenOrder(new ArrayList<>(Arrays.asList(0L, 7L, 8L)));
        CellLayout first = home.getWorkspace().getScreenWithId(0);
        // Each tag is read from the first page's cell before its item is moved, taking columns 0
        // and 1 of row 3.
        writer.moveItemInDatabase((ItemInfo) first.getChildAt(0, 3).getTag(), Favorites.CONTAINER_DESKTOP, 7, 0, 0);
        writer.moveItemInDatabase((ItemInfo) first.getChildAt(1, 3).getTag(), Favorites.CONTAINER_DESKTOP, 8, 0, 0);

        // setup takes the picker through create, start and resume before anything is clicked.
        ActivityController<WallpaperPickerActivity> controller = Robolectric.buildActivity(
                WallpaperPickerActivity.class, new Intent(Intent.ACTION_SET_WALLPAPER)).setup();
        WallpaperPickerActivity picker = controller.get();
        // The model's queued work and the main-thread posts it makes must run before the picker's
        // pages can be counted.
        TestApps.waitForModel();
        assertEquals(4, picker.getWorkspace().getChildCount());
        // Tile 2, a bundled wallpaper, is cut twice as wide as the display: 360 px more, in two steps.
        ((RecyclerView) picker.findViewById(R.id.wallpaper_grid_list))
                .findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(100);
        View wallpaper = picker.getWallpaperScrollView();
        assertTrue(wallpaper.isShown());
        // 720 px is twice the 360 px display width, and the wallpaper scroll starts at its left
        // edge.
        assertEquals(720, picker.findViewById(R.id.wallpaper_preview).getWidth());
        assertEquals(0, wallpaper.getScrollX());

        View root = picker.getDragLayer();
        // The swipe travels 240 px leftward. With 360 px of extra width spread over two steps,
        // each step is 180 px, so reaching page index 2 scrolls the wallpaper to 180.
        swipe(root, new int[][] {{300, 200}, {200, 200}, {100, 200}, {60, 200}});
        assertEquals(2, picker.getCurrentWorkspaceScreen());
        assertEquals(180, wallpaper.getScrollX());

        // A tap shows the lock screen preview: the icons, the hotseat and the thumbnails hide; another brings them back.
        View thumbnails = picker.findViewById(R.id.wallpaper_thumbnails);
        // Two points give a down and an up with no move in between, which makes a tap. swipe then
        // idles a second, so the hiding has already run when the asserts read it.
        swipe(root, new int[][] {{180, 200}, {180, 200}});
        assertEquals(View.INVISIBLE, picker.getHotseat().getVisibility());
        // Screen 7 holds one of the moved icons, so its hidden shortcuts layer shows that the page
        // icons went away.
        assertEquals(View.INVISIBLE, picker.getWorkspace().getScreenWithId(7).getShortcutsAndWidgets().getVisibility());
        assertEquals(View.INVISIBLE, thumbnails.getVisibility());
        // The second tap must restore the hotseat and the thumbnails.
        swipe(root, new int[][] {{180, 200}, {180, 200}});
        assertEquals(View.VISIBLE, picker.getHotseat().getVisibility());
        assertEquals(View.VISIBLE, thumbnails.getVisibility());

        // Back leaves the picker; the home launcher has the model and its cards again, and its swipe opens search.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        // The picker is destroyed before the checks, and afterwards the home launcher must again
        // be the model's callback.
        controller.pause().stop().destroy();
        assertSame(home, home.getModel().getCallback());
        RecyclerView cards = home.findViewById(R.id.list_content);
        // Waits for two cards whose first view was inflated with the home activity's context
        // rather than the destroyed picker's.
        CustomContentPageTest.waitFor(() -> cards.getAdapter().getItemCount() == 2 && cards.getChildAt(0).getContext() == home);
        assertTrue(home.getWorkspace().isShown());
        // An upward swipe of 400 px on the home drag layer, from y 500 to y 100, must open the
        // search view.
        swipe(home.getDragLayer(), new int[][] {{180, 500}, {180, 350}, {180, 200}, {180, 100}});
        assertTrue(home.isSearchViewVisible());
    }

    /** Touches at the points, 40 ms apart: down, moves, up. */
    private static void swipe(View root, int[][] points) {
        // Each event time is 40 ms after the previous one, so four points span 120 ms from the
        // down to the up.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is the down and the last is the up. With exactly two points there is
            // no move, which is how the tests tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t += 40, action, points[i][0], points[i][1], 0));
        }
        // One second of looper time lets animations and posted work finish before the caller
        // checks.
        idle(1000);
    }

    @Test
    public void folderPreviewPlacesNineItems() throws Exception {
        Launcher launcher = LauncherStartTest.startWithDefaultFavorites();
        FolderInfo info = new FolderInfo();
        // Ten items of ranks 0 to 9, each a solid 8 by 8 icon. Red rises and blue falls by 20 per
        // item, so item 9 is rgb(180, 0, 75) and every item differs.
        for (int i = 0; i < 10; i++) {
            ShortcutInfo item = new ShortcutInfo();
            item.rank = i;
            item.iconBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            item.iconBitmap.eraseColor(Color.rgb(20 * i, 0, 255 - 20 * i));
            info.contents.add(item);
        }
        // The preview is the top compound drawable, index 1, of the folder name, and its bounds
        // give the size of the square it is drawn into.
        Drawable preview = new FolderIcon(launcher, info).getFolderName().getCompoundDrawables()[1];
        int size = preview.getBounds().width();
        Bitmap drawn = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(drawn));

        // Three by three inside 72 % of the preview, 8 px apart, in reading order; the tenth is not shown.
        float cell = (0.72f * size - 16) / 3;
        for (int i = 0; i < 9; i++) {
            // Each check samples a cell's centre past the 14 % margin, with i % 3 as the column
            // and i / 3 as the row, so item 4 is the middle cell. The tenth item has no cell to
            // sample.
            int x = (int) (0.14f * size + (i % 3) * (cell + 8) + cell / 2);
            int y = (int) (0.14f * size + (i / 3) * (cell + 8) + cell / 2);
            assertEquals("item " + i, Color.rgb(20 * i, 0, 255 - 20 * i), drawn.getPixel(x, y));
        }
    }

    @Test
    public void notchHeightOfTheMakerReachesTheDeviceProfile() throws Exception {
        // A phone of Android 8.1, where the maker's own notch API counts.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OnePlus");
        // The property is overridden before the launcher starts, so the device profile reads 80
        // when it is built.
        ShadowSystemProperties.override("ro.notch.height", "80");
        try {
            Launcher launcher = LauncherStartTest.startWithDefaultFavorites();
            DeviceProfile grid = launcher.getDeviceProfile();
            assertEquals(80, grid.notchHeight);
            // The drop target bar takes exactly the notch height here.
            assertEquals(80, grid.getDropTargetBarSize());

            // Xiaomi's notch is told by its own property, not by ro.notch.height.
            resetNotchCompat();
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
            // init on the running launcher's window is expected to report no notch for this maker,
            // even with the property still at 80.
            NotchUtils.init(launcher.getWindow());
            assertEquals(0, NotchUtils.getNotchHight());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            resetNotchCompat();
        }
    }

    /**
     * Drops both cached factory instances so the next lookup builds one for whatever maker Build
     * now reports.
     */
    private static void resetNotchCompat() {
        ReflectionHelpers.setStaticField(NotchCompatFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(NotchCompatFactoryImpl.class, "sInstance", null);
    }

    /**
     * Fills a 64 by 64 bitmap with one colour and stores it through the shadow, then broadcasts
     * the change. 100 ms of looper time lets the receivers recolour before the caller checks.
     */
    private static void setWallpaper(android.content.Context launcher, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        WallpaperManager.getInstance(launcher).setBitmap(b);
        launcher.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle(100);
    }

    private static void touch(Launcher launcher, int action, View at) {
        Rect r = new Rect();
        // The view's rect in drag-layer coordinates gives the event's position at its exact
        // centre, with the down time and event time both set to the current clock.
        launcher.getDragLayer().getDescendantRectRelativeToSelf(at, r);
        long t = SystemClock.uptimeMillis();
        launcher.getDragLayer().dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.exactCenterX(), r.exactCenterY(), 0));
    }

    private static void idle(long ms) {
        // idleFor advances the paused main looper's clock by the duration and runs every task that
        // falls due, so delayed callbacks fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
