/*
 * Robolectric test, run with native graphics so drawing gives real pixels, that starts the
 * launcher with the default favorites, checks the first home page, the hotseat and the folder,
 * writes the window to PNG files and turns to a page added by a bind. startWithDefaultFavorites()
 * and component() are also used by the search and multi-select tests to start the launcher and
 * read an icon's target.
 */
package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralsadex.android.launcher.folder.Folder;
import com.ralsadex.android.launcher.folder.FolderIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The start: the host starts the Launcher activity; the README's start command runs this and prints the PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LauncherStartTest {

    @Test
    public void launcherStartsAndShowsTheDefaultHomeScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        Launcher launcher = startWithDefaultFavorites();
        View root = launcher.findViewById(R.id.drag_layer);
        assertEquals(View.VISIBLE, root.getVisibility());

        // The provider's default favorites: a row of apps and a folder on the first page, four in the hotseat.
        Workspace workspace = launcher.getWorkspace();
        // Page 0 is the custom content page, left of home.
        CellLayout page = workspace.getScreenWithId(workspace.getScreenIdForPageIndex(1));
        // Cells are (x, y): the settings app is at column 0 of row 3 and has a label.
        BubbleTextView settings = (BubbleTextView) page.getChildAt(0, 3);
        assertEquals("com.android.settings", component(settings).getPackageName());
        assertTrue(settings.getText().length() > 0);
        // The camera takes the last of the four hotseat cells, (3, 0).
        assertEquals("com.android.camera2", component(launcher.getHotseat().getLayout().getChildAt(3, 0)).getPackageName());
        FolderIcon folderIcon = (FolderIcon) page.getChildAt(0, 2);
        // The folder takes one cell: (0, 2) is held and (1, 2) is free.
        assertTrue(page.isOccupied(0, 2) && !page.isOccupied(1, 2));

        settings.performClick();
        // A click on a home icon starts its component, which the activity shadow records.
        assertEquals(component(settings), shadowOf(launcher).getNextStartedActivity().getComponent());

        folderIcon.performClick();
        // The folder opens once the main looper has run; it holds three apps, with the calculator
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        Folder folder = Folder.getOpen(launcher);
        assertEquals(3, folder.getAllItemsOnPages().size());
        assertEquals("com.android.calculator2", component(folder.getAllItemsOnPages().get(0)).getPackageName());
        // The first screenshot has the folder open; back then closes it and home is written too.
        writeScreen(launcher, "launcher.png");
        launcher.onBackPressed();
        assertNull(Folder.getOpen(launcher));
        writeScreen(launcher, "launcher-home.png");

        // An app added on a new page, as the model binds it; a swipe to the left turns to that page.
        ShortcutInfo added = (ShortcutInfo) settings.getTag();
        // The settings shortcut itself is bound again as new on screen 5, so the page appears
        // through the model's add path.
        added.screenId = 5;
        launcher.bindAppsAdded(new ArrayList<>(Arrays.asList(5L)), new ArrayList<>(Arrays.asList(added)),
                new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // At y = 300 the finger moves left from x 300 to 60, 40 ms a step, which turns from home,
        // page 1, to the new page 2; page 0 is the custom content.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 60}}) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t += 40, e[0], e[1], 300, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, launcher.getCurrentWorkspaceScreen());
        // After a second the scroll has settled exactly on page 2.
        assertEquals(workspace.getScrollForPage(2), workspace.getScrollX());
    }

    /** Starts the launcher on a device that has the default workspace's apps, and waits for the model's binds. */
    static Launcher startWithDefaultFavorites() throws Exception {
        // The apps are installed before the activity is built, so the model's first load finds
        // them.
        TestApps.installDefaultWorkspaceApps(RuntimeEnvironment.getApplication());
        LauncherApplication.setInsFirstLaunched(false); // past the first launch's welcome screens
        // setup() takes the activity through create, start and resume; the binds that follow are
        // waited for before returning.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        return launcher;
    }

    static ComponentName component(View icon) {
        return ((ItemInfo) icon.getTag()).getTargetComponent();
    }

    /**
     * The decor view is drawn into an ARGB bitmap of its own size and saved as a PNG under
     * target/screenshots, relative to the working directory; mkdirs() makes the folder on first
     * use.
     */
    private static void writeScreen(Launcher launcher, String name) throws Exception {
        View decor = launcher.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Launcher screen written to " + out);
    }
}
