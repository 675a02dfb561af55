package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** U1: the profiles' sizes fit the screen in both orientations, and layout() places the real views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DeviceProfileTest {

    @Test
    public void portraitLaysOutWorkspaceAndHotseatFromTheProfile() {
        Launcher launcher = startAndBind();
        DeviceProfile grid = launcher.getDeviceProfile();
        assertFalse(grid.isVerticalBarLayout());
        assertFits(grid);

        Rect padding = grid.getWorkspacePadding(null);
        Workspace workspace = launcher.getWorkspace();
        assertEquals(padding, new Rect(workspace.getPaddingLeft(), workspace.getPaddingTop(),
                workspace.getPaddingRight(), workspace.getPaddingBottom()));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) launcher.getHotseat().getLayoutParams();
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(grid.hotseatBarSizePx, launcher.getHotseat().getHeight());
        // The real cells are the profile's cells.
        View icon = workspace.getScreenWithId(1).getChildAt(0, 0);
        assertEquals(grid.getCellSize(), new Point(icon.getWidth(), icon.getHeight()));
    }

    @Test
    public void landscapePutsTheHotseatInAColumnOnTheRight() {
        RuntimeEnvironment.setQualifiers("+land");
        Launcher launcher = startAndBind();
        DeviceProfile grid = launcher.getDeviceProfile();
        InvariantDeviceProfile inv = LauncherAppState.getIDP(launcher);
        assertTrue(grid == inv.landscapeProfile && grid.isVerticalBarLayout());
        assertFits(grid);

        Hotseat hotseat = launcher.getHotseat();
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) hotseat.getLayoutParams()).gravity);
        assertEquals(new Point(1, inv.numHotseatIcons),
                new Point(hotseat.getLayout().getCountX(), hotseat.getLayout().getCountY()));
        // Rank 0 is at the bottom of the column; labels are hidden.
        View phone = hotseat.getLayout().getChildAt(0, inv.numHotseatIcons - 1);
        assertEquals("Phone", phone.getContentDescription());
        assertEquals(0, grid.iconTextSizePx);
        View icon = launcher.getWorkspace().getScreenWithId(1).getChildAt(0, 0);
        assertEquals(grid.getCellSize(), new Point(icon.getWidth(), icon.getHeight()));
    }

    private static Launcher startAndBind() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        LauncherStartTest.bindHomeScreen(launcher);
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** Every row of icons fits the height left by the paddings, and the columns the width. */
    private static void assertFits(DeviceProfile grid) {
        Point cell = grid.getCellSize();
        Point padding = grid.getTotalWorkspacePadding();
        assertTrue(grid.cellHeightPx <= cell.y);
        assertTrue(grid.iconSizePx <= cell.x);
        assertTrue(cell.y * grid.inv.numRows + padding.y <= grid.availableHeightPx);
        assertTrue(cell.x * grid.inv.numColumns + padding.x <= grid.availableWidthPx);
    }
}
