package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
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
    public void launcherStartsAndShowsItsScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        bindHomeScreen(launcher);
        View root = launcher.findViewById(R.id.drag_layer);
        assertEquals(View.VISIBLE, root.getVisibility());

        Workspace workspace = launcher.getWorkspace();
        assertEquals(2, workspace.getChildCount());
        BubbleTextView mail = (BubbleTextView) workspace.getScreenWithId(1).getChildAt(0, 0);
        assertEquals("Mail", mail.getText().toString());
        assertEquals("", ((BubbleTextView) launcher.getHotseat().getLayout().getChildAt(1, 0))
                .getText().toString());
        FolderIcon folderIcon = (FolderIcon) workspace.getScreenWithId(1).getChildAt(2, 0);

        mail.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());

        folderIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Folder folder = Folder.getOpen(launcher);
        assertEquals(2, folder.getAllItemsOnPages().size());
        assertEquals("Camera", folder.getAllItemsOnPages().get(0).getText().toString());
        writeScreen(launcher, "launcher.png");
        launcher.onBackPressed();
        assertNull(Folder.getOpen(launcher));
        writeScreen(launcher, "launcher-home.png");

        // A swipe to the left turns to the second screen.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 60}}) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t += 40, e[0], e[1], 300, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, launcher.getCurrentWorkspaceScreen());
        assertEquals(workspace.getScrollForPage(1), workspace.getScrollX());
    }

    /** Binds as the model does: two screens, three icons and a folder on the first, two in the hotseat. */
    static void bindHomeScreen(Launcher launcher) {
        ArrayList<ItemInfo> items = new ArrayList<>(Arrays.asList(
                shortcut("Mail", -100, 1, 0, 0, 0xFF1E88E5), shortcut("Maps", -100, 1, 1, 0, 0xFF43A047),
                shortcut("Music", -100, 2, 0, 3, 0xFFFB8C00),
                shortcut("Phone", -101, 0, 0, 0, 0xFF8E24AA), shortcut("Web", -101, 1, 1, 0, 0xFF00ACC1)));
        FolderInfo folder = new FolderInfo();
        folder.id = 10;
        folder.title = "Tools";
        folder.container = -100;
        folder.screenId = 1;
        folder.cellX = 2;
        folder.cellY = 0;
        folder.add(shortcut("Clock", 10, 0, 0, 0, 0xFFE53935));
        folder.contents.get(0).rank = 1;
        folder.add(shortcut("Camera", 10, 0, 0, 0, 0xFF6D4C41));
        items.add(folder);
        launcher.startBinding();
        launcher.bindScreens(new ArrayList<>(Arrays.asList(1L, 2L)));
        launcher.bindItems(items);
        launcher.finishBindingItems();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShortcutInfo shortcut(String title, long container, long screen, int x, int y, int color) {
        ShortcutInfo info = new ShortcutInfo();
        info.title = title;
        info.container = container;
        info.screenId = screen;
        info.cellX = x;
        info.cellY = y;
        info.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(
                "com.example." + title.toLowerCase(), "com.example." + title.toLowerCase() + ".Main"));
        info.iconBitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        info.iconBitmap.eraseColor(color);
        return info;
    }

    private static void writeScreen(Launcher launcher, String name) throws Exception {
        View decor = launcher.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Launcher screen written to " + out);
    }
}
