/*
 * Robolectric tests of multi-select: icons are picked, dragged together and dropped on a page
 * mirror, on the group target or nowhere, and the mirrors themselves are reordered. Every test
 * calls start() first, which sets mLauncher and mRoot for the helpers. pick() enters the mode and
 * taps further icons, longPress() starts the drag of all picked icons, moveTo() and touch() send
 * events at a view's centre into the drag layer, and idle() runs the main looper for a set time.
 * Results are checked in the cells of page(), in the workspace's screen order and in the favorites
 * rows read by dbPlace().
 */
package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.dragndrop.DragView;
import com.ralsadex.android.launcher.folder.FolderIcon;
import com.ralsadex.android.launcher.multiselect.GroupDropTarget;
import com.ralsadex.android.launcher.multiselect.WorkspaceMirror;
import com.ralsadex.android.launcher.util.GridOccupancy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Icons picked in multi-select mode are dragged onto a page mirror or into a new folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MultiSelectTest {

    /**
     * Set by start() and used by every helper; mRoot is the launcher's drag layer, which receives
     * every touch event.
     */
    private Launcher mLauncher;
    private View mRoot;

    @Test
    public void threePickedIconsDroppedOnTheNewPageMirrorMoveThere() throws Exception {
        start();
        // On the default home page the bottom row holds the icons named here settings, calendar,
        // clock and gallery, at (0, 3) to (3, 3).
        CellLayout page0 = page(0);
        View settings = page0.getChildAt(0, 3);
        View calendar = page0.getChildAt(1, 3);
        View clock = page0.getChildAt(2, 3);
        pick(settings, calendar, clock);
        // The selection keeps pick order.
        assertEquals(Arrays.asList(settings, calendar, clock), mLauncher.getSelectedIcons());

        // Hold the clock: the three are dragged, and a mirror of a new, empty page is added.
        longPress(clock);
        WorkspaceMirror mirror = mLauncher.getWorkspaceMirror();
        // Two mirrors: index 0 for the home page and index 1 for the new page.
        assertEquals(2, mirror.getChildCount());
        moveTo(mirror.getChildAt(1));
        touch(MotionEvent.ACTION_UP, mirror.getChildAt(1));
        idle(1000);

        // Three workspace pages now: the custom content, home and the new page at page index 2.
        assertEquals(3, mLauncher.getWorkspace().getChildCount());
        long newScreen = mLauncher.getWorkspace().getScreenIdForPageIndex(2);
        assertTrue(newScreen >= 0);
        // The icons fill the new page's top row from (0, 0) in pick order.
        assertSame(settings, page(1).getChildAt(0, 0));
        assertSame(calendar, page(1).getChildAt(1, 0));
        assertSame(clock, page(1).getChildAt(2, 0));
        assertFalse(page0.isOccupied(0, 3));
        // The dropped clock is shown again and is no longer selected.
        assertEquals(View.VISIBLE, clock.getVisibility());
        assertFalse(clock.isSelected());
        // The screens table holds home, 0, and then the new page; the clock's row has the new
        // screen and cell (2, 0).
        assertEquals(Arrays.asList(0L, newScreen), LauncherModel.loadWorkspaceScreensDb(mLauncher));
        assertEquals(newScreen + " 2 0", dbPlace((ItemInfo) clock.getTag()));
    }

    @Test
    public void twoPickedIconsDroppedOnTheGroupTargetMakeAFolder() throws Exception {
        start();
        CellLayout page0 = page(0);
        View settings = page0.getChildAt(0, 3);
        View gallery = page0.getChildAt(3, 3);
        pick(settings, gallery);
        longPress(gallery);
        View group = mLauncher.findViewById(R.id.group_target);
        // Two picked icons bring up the group target.
        assertEquals(View.VISIBLE, group.getVisibility());
        moveTo(group);
        touch(MotionEvent.ACTION_UP, group);
        idle(1000);

        // The folder takes the first free cell of the page; the icons leave the page.
        FolderIcon folder = (FolderIcon) page0.getChildAt(0, 0);
        FolderInfo info = (FolderInfo) folder.getTag();
        // The folder's contents keep pick order.
        assertEquals(Arrays.asList(settings.getTag(), gallery.getTag()), info.contents);
        assertNull(page0.getChildAt(0, 3));
        assertNull(page0.getChildAt(3, 3));
        // The folder row is on screen 0 at (0, 0); the gallery's row is in the folder, at position
        // (1, 0) after the settings icon.
        assertEquals("0 0 0", dbPlace(info));
        assertEquals(Favorites.CONTAINER_DESKTOP, info.container);
        assertEquals(info.id, ((ItemInfo) gallery.getTag()).container);
        assertEquals(info.id + " 1 0", dbPlace((ItemInfo) gallery.getTag()));
    }

    @Test
    public void aGroupMadeOnAFullPageTakesTheCellOfAPickedIcon() throws Exception {
        start();
        CellLayout page0 = page(0);
        // Every free cell of the home page gets an app.
        ArrayList<ItemInfo> items = new ArrayList<>();
        // Cells 0 to 19 map to (cell % 4, cell / 4) on the 4 x 5 grid, so cell 13 is (1, 3); only
        // free cells get a shortcut, so the page ends full.
        for (int cell = 0; cell < 20; cell++) {
            if (!page0.isOccupied(cell % 4, cell / 4)) {
                items.add(shortcut(0, cell % 4, cell / 4));
            }
        }
        mLauncher.bindItems(items);
        View settings = page0.getChildAt(0, 3);
        View gallery = page0.getChildAt(3, 3);
        pick(settings, gallery);
        longPress(gallery);
        View group = mLauncher.findViewById(R.id.group_target);
        moveTo(group);
        touch(MotionEvent.ACTION_UP, group);
        idle(1000);

        // The folder takes the cell that the first picked icon left, and keeps it taken.
        assertTrue(page0.getChildAt(0, 3) instanceof FolderIcon);
        // (3, 3), the other picked icon's cell, stays free.
        assertTrue(page0.isOccupied(0, 3) && !page0.isOccupied(3, 3));
        // Every item sits in a cell of its own.
        GridOccupancy taken = new GridOccupancy(4, 5);
        for (int i = 0; i < page0.getShortcutsAndWidgets().getChildCount(); i++) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) page0.getShortcutsAndWidgets().getChildAt(i).getLayoutParams();
            // Each child's cell must be vacant before it is marked, so two children in one cell
            // fail the test.
            assertTrue(taken.isRegionVacant(lp.cellX, lp.cellY, 1, 1));
            taken.markCells(lp.cellX, lp.cellY, 1, 1, true);
        }
        // 20 cells, less the one freed by grouping two icons into one folder, leave 19 children.
        assertEquals(19, page0.getShortcutsAndWidgets().getChildCount());
    }

    @Test
    public void noGroupIsMadeOnAPageWithoutAFreeCell() throws Exception {
        start();
        ArrayList<ItemInfo> items = new ArrayList<>();
        // Twenty shortcuts fill every cell of screen 7, which bindScreens makes the second page
        // after home.
        for (int i = 0; i < 20; i++) {
            items.add(shortcut(7, i % 4, i / 4));
        }
        mLauncher.bindScreens(new ArrayList<>(Arrays.asList(0L, 7L)));
        mLauncher.bindItems(items);
        CellLayout page0 = page(0);
        View settings = page0.getChildAt(0, 3);
        View gallery = page0.getChildAt(3, 3);
        pick(settings, gallery);
        longPress(gallery);
        // Held over the mirror of the full page, the workspace turns to it; then the group target.
        moveTo(mLauncher.getWorkspaceMirror().getChildAt(1));
        // 700 ms over the mirror is long enough for the workspace to turn to the full page before
        // the drag moves on.
        idle(700);
        View first = page(1).getChildAt(0, 0);
        View group = mLauncher.findViewById(R.id.group_target);
        moveTo(group);
        touch(MotionEvent.ACTION_UP, group);
        idle(1000);

        // The full page is unchanged and the out-of-space toast is shown.
        assertSame(first, page(1).getChildAt(0, 0));
        assertEquals(20, page(1).getShortcutsAndWidgets().getChildCount());
        assertEquals(mLauncher.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast());
        // The icons go back to their cells, and no dragged picture is left behind.
        assertSame(settings, page0.getChildAt(0, 3));
        assertSame(gallery, page0.getChildAt(3, 3));
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // Every DragLayer child is checked, so no DragView may stay after the refused drop.
        for (int i = 0; i < mLauncher.getDragLayer().getChildCount(); i++) {
            assertFalse(mLauncher.getDragLayer().getChildAt(i) instanceof DragView);
        }
    }

    @Test
    public void iconsLetGoOutsideAnyTargetStayWhereTheyWere() throws Exception {
        start();
        View settings = page(0).getChildAt(0, 3);
        // One long press, with nothing picked before, enters multi-select mode and starts the drag
        // of that icon alone, which is hidden while dragged.
        longPress(settings);
        assertTrue(mLauncher.isMultiSelectMode());
        assertEquals(View.INVISIBLE, settings.getVisibility());
        // A dragged icon lets go of its cell, and takes it again when no target takes the icon.
        assertFalse(page(0).isOccupied(0, 3));
        // A drag of one icon offers no group target, and the empty page goes when the drag ends.
        assertEquals(View.GONE, mLauncher.findViewById(R.id.group_target).getVisibility());
        // The UP at the icon's own place hits no target.
        touch(MotionEvent.ACTION_UP, settings);
        idle(100);
        assertSame(settings, page(0).getChildAt(0, 3));
        assertTrue(page(0).isOccupied(0, 3));
        assertEquals(View.VISIBLE, settings.getVisibility());
        // The workspace is back to the custom content page and home, and the strip to one mirror.
        assertEquals(2, mLauncher.getWorkspace().getChildCount());
        assertEquals(1, mLauncher.getWorkspaceMirror().getChildCount());

        // Back leaves the mode, clears the selection and hides the strip.
        mLauncher.onBackPressed();
        assertFalse(mLauncher.isMultiSelectMode());
        assertFalse(settings.isSelected());
        assertEquals(View.GONE, mLauncher.getWorkspaceMirror().getVisibility());
    }

    @Test
    public void iconsThatDoNotFitTheTargetPageGoBackToTheirCells() throws Exception {
        start();
        // A second page with one free cell, at (3, 4).
        ArrayList<ItemInfo> items = new ArrayList<>();
        // i from 0 to 18 fills (0, 0) to (2, 4), so only (3, 4) stays free.
        for (int i = 0; i < 19; i++) {
            items.add(shortcut(7, i % 4, i / 4));
        }
        mLauncher.bindScreens(new ArrayList<>(Arrays.asList(0L, 7L)));
        mLauncher.bindItems(items);
        CellLayout page0 = page(0);
        View settings = page0.getChildAt(0, 3);
        View calendar = page0.getChildAt(1, 3);
        View clock = page0.getChildAt(2, 3);
        pick(settings, calendar, clock);
        longPress(clock);
        View mirror = mLauncher.getWorkspaceMirror().getChildAt(1);
        moveTo(mirror);
        // Held over a mirror, the workspace turns to its page.
        idle(700);
        // Page index 2 is screen 7: custom content, home, then screen 7.
        assertEquals(2, mLauncher.getCurrentWorkspaceScreen());
        touch(MotionEvent.ACTION_UP, mirror);
        idle(1000);

        // Their cells, let go during the drag, are still free: the two left over go back there.
        assertSame(settings, page(1).getChildAt(3, 4));
        assertEquals(3, mLauncher.getWorkspace().getChildCount());
        // Calendar and clock go back to (1, 3) and (2, 3), and the clock's row keeps screen 0 at
        // (2, 3).
        assertSame(calendar, page0.getChildAt(1, 3));
        assertSame(clock, page0.getChildAt(2, 3));
        assertTrue(page0.isOccupied(2, 3));
        assertEquals(View.VISIBLE, clock.getVisibility());
        assertEquals("0 2 3", dbPlace((ItemInfo) clock.getTag()));
    }

    @Test
    public void aMirrorHeldAndMovedReordersThePages() throws Exception {
        start();
        mLauncher.bindScreens(new ArrayList<>(Arrays.asList(0L, 7L)));
        // One icon is picked only to enter the mode and show the strip.
        pick(page(0).getChildAt(0, 3));
        WorkspaceMirror mirrors = mLauncher.getWorkspaceMirror();
        View second = mirrors.getChildAt(1);
        // A long press on the second mirror, screen 7's, starts its drag, and a MOVE at its own
        // centre follows.
        longPress(second);
        touch(MotionEvent.ACTION_MOVE, second);
        long t = SystemClock.uptimeMillis();
        Rect r = new Rect();
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(mirrors.getChildAt(0), r);
        // The mirror is moved to the left edge of the first mirror, at its mid-height, and let go
        // there.
        mRoot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r.left, r.centerY(), 0));
        mRoot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.left, r.centerY(), 0));
        idle(1000);

        assertSame(second, mirrors.getChildAt(0));
        // The custom content page stays first and screen 7 now comes before 0; the screens table
        // holds only the two home pages, in the new order.
        assertEquals(Arrays.asList(Workspace.CUSTOM_CONTENT_SCREEN_ID, 7L, 0L), mLauncher.getWorkspace().getScreenOrder());
        assertEquals(Arrays.asList(7L, 0L), LauncherModel.loadWorkspaceScreensDb(mLauncher));
        // A click on a mirror turns the workspace to its page.
        touch(MotionEvent.ACTION_DOWN, second);
        touch(MotionEvent.ACTION_UP, second);
        idle(1000);
        assertEquals(1, mLauncher.getCurrentWorkspaceScreen());
    }

    @Test
    public void anAppFromTheAppsListIsGroupedAsANewShortcut() throws Exception {
        start();
        // An apps-list AppInfo, not a workspace item, is handed straight to the group target's
        // onDrop as the one drag object.
        AppInfo app = new AppInfo();
        app.title = "Clock";
        app.intent = AppInfo.makeLaunchIntent(new ComponentName("com.android.deskclock", "Clock"));
        DropTarget.DragObject d = new DropTarget.DragObject();
        d.dragInfo = app;
        // The DragView is built from a 4 x 4 bitmap so that the drag object has one.
        d.dragView = new DragView(mLauncher, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, 0, null, 1f);
        ((GroupDropTarget) mLauncher.findViewById(R.id.group_target)).onDrop(Arrays.asList(d));

        // The new folder takes (0, 0) and holds a new shortcut made from the app, with its title,
        // at position (0, 0) in the folder.
        FolderInfo folder = (FolderInfo) page(0).getChildAt(0, 0).getTag();
        ShortcutInfo shortcut = folder.contents.get(0);
        assertEquals("Clock", shortcut.title);
        assertEquals(folder.id + " 0 0", dbPlace(shortcut));
    }

    @Test
    public void iconsDroppedOnAMirrorOfTheScrolledStripMoveToItsPage() throws Exception {
        start();
        // Five home pages give five mirrors, more than the strip shows at once.
        mLauncher.bindScreens(new ArrayList<>(Arrays.asList(0L, 7L, 8L, 9L, 10L)));
        CellLayout page0 = page(0);
        View settings = page0.getChildAt(0, 3);
        View calendar = page0.getChildAt(1, 3);
        pick(settings, calendar);
        longPress(calendar);
        // Held at the right end of the strip, over the mirror shown only in part, the strip scrolls on.
        WorkspaceMirror mirrors = mLauncher.getWorkspaceMirror();
        Rect r = new Rect();
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(mirrors, r);
        long t = SystemClock.uptimeMillis();
        // The MOVE lands 2 px inside the strip's right edge and is held for a second before the
        // scroll is checked.
        mRoot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r.right - 2, r.centerY(), 0));
        idle(1000);
        assertTrue(mirrors.getScrollX() > 0);
        // After the scroll, mirror index 2 is screen 8, the third home page.
        View third = mirrors.getChildAt(2);
        moveTo(third);
        touch(MotionEvent.ACTION_UP, third);
        idle(1000);

        assertSame(settings, page(2).getChildAt(0, 0));
        assertSame(calendar, page(2).getChildAt(1, 0));
        // The calendar's row has screen 8 and cell (1, 0), after settings at (0, 0).
        assertEquals("8 1 0", dbPlace((ItemInfo) calendar.getTag()));
    }

    private void start() throws Exception {
        mLauncher = LauncherStartTest.startWithDefaultFavorites();
        mRoot = mLauncher.getDragLayer();
        // A short idle lets work posted during the start run before the first touch.
        idle(100);
    }

    /** An app shortcut on the desktop, at the cell of the screen. */
    private static ShortcutInfo shortcut(long screenId, int cellX, int cellY) {
        // The intent has only ACTION_MAIN and no component; bindItems places the item on the given
        // screen and cell.
        ShortcutInfo item = new ShortcutInfo();
        item.intent = new Intent(Intent.ACTION_MAIN);
        item.container = Favorites.CONTAINER_DESKTOP;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        return item;
    }

    /** The home page of the index; the custom content page, left of home, is page 0 of the workspace. */
    private CellLayout page(int index) {
        Workspace workspace = mLauncher.getWorkspace();
        // The +1 skips the custom content page, so page(0) is workspace page index 1.
        return workspace.getScreenWithId(workspace.getScreenIdForPageIndex(index + 1));
    }

    /** Enters multi-select mode with a long press on the first icon (let go at once), then taps the others. */
    private void pick(View first, View... others) {
        // The UP right after the long press ends the one-icon drag in place, so the mode stays on
        // with that icon picked.
        longPress(first);
        touch(MotionEvent.ACTION_UP, first);
        idle(100);
        for (View v : others) {
            // A tap, a DOWN and an UP with no wait between them, adds each further icon to the
            // selection.
            touch(MotionEvent.ACTION_DOWN, v);
            touch(MotionEvent.ACTION_UP, v);
        }
        idle(100);
    }

    private void longPress(View v) {
        touch(MotionEvent.ACTION_DOWN, v);
        // The hold runs 100 ms past the long-press timeout so that the long press fires.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
    }

    private void moveTo(View target) {
        // Two MOVEs at the target's centre, 100 ms apart, put the drag over the target and give it
        // a second event there after posted work has run.
        touch(MotionEvent.ACTION_MOVE, target);
        idle(100);
        touch(MotionEvent.ACTION_MOVE, target);
    }

    /** A touch event at the centre of the view, given to the DragLayer as the host would. */
    private void touch(int action, View at) {
        Rect r = new Rect();
        // The view's bounds are mapped into drag-layer coordinates; each event has the same down
        // time and event time.
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(at, r);
        long t = SystemClock.uptimeMillis();
        mRoot.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.exactCenterX(), r.exactCenterY(), 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** "container-or-screen cellX cellY" of the item's row. */
    private String dbPlace(ItemInfo item) {
        try (Cursor c = mLauncher.getContentResolver().query(Favorites.getContentUri(item.id),
                new String[] {Favorites.CONTAINER, Favorites.SCREEN, Favorites.CELLX, Favorites.CELLY},
                null, null, null)) {
            c.moveToFirst();
            // A desktop item reports its screen and any other item its container id, as for an
            // item in a folder: a clock at (2, 3) on screen 0 reads "0 2 3".
            long where = c.getLong(0) == Favorites.CONTAINER_DESKTOP ? c.getLong(1) : c.getLong(0);
            return where + " " + c.getInt(2) + " " + c.getInt(3);
        }
    }
}
