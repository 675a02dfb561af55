/*
 * Starts the launcher in portrait and in landscape and compares its DeviceProfile with the views
 * it lays out. The checks cover workspace padding, hotseat gravity and size, and the size of one
 * real icon cell against getCellSize. assertFits checks in both orientations that the profile's
 * grid plus its paddings fit the available screen size.
 */
package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The profiles' sizes fit the screen in both orientations, and layout() places the real views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DeviceProfileTest {

    @Test
    public void portraitLaysOutWorkspaceAndHotseatFromTheProfile() throws Exception {
        Launcher launcher = LauncherStartTest.startWithDefaultFavorites();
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
        View icon = ((CellLayout) workspace.getPageAt(1)).getChildAt(0, 3);
        assertEquals(grid.getCellSize(), new Point(icon.getWidth(), icon.getHeight()));
    }

    @Test
    public void landscapePutsTheHotseatInAColumnOnTheRight() throws Exception {
        // Set before the launcher starts, so it builds its layout for landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Launcher launcher = LauncherStartTest.startWithDefaultFavorites();
        DeviceProfile grid = launcher.getDeviceProfile();
        InvariantDeviceProfile inv = LauncherAppState.getIDP(launcher);
        // Checks that this is the same instance as the invariant profile's landscapeProfile, not
        // merely an equal one.
        assertTrue(grid == inv.landscapeProfile && grid.isVerticalBarLayout());
        assertFits(grid);

        Hotseat hotseat = launcher.getHotseat();
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) hotseat.getLayoutParams()).gravity);
        // One column with numHotseatIcons rows.
        assertEquals(new Point(1, inv.numHotseatIcons),
                new Point(hotseat.getLayout().getCountX(), hotseat.getLayout().getCountY()));
        // Rank 0 is at the bottom of the column; labels are hidden.
        View dialer = hotseat.getLayout().getChildAt(0, inv.numHotseatIcons - 1);
        assertEquals("com.android.dialer", LauncherStartTest.component(dialer).getPackageName());
        assertEquals(0, grid.iconTextSizePx);
        View icon = ((CellLayout) launcher.getWorkspace().getPageAt(1)).getChildAt(0, 3);
        assertEquals(grid.getCellSize(), new Point(icon.getWidth(), icon.getHeight()));
    }

    /** Every row of icons fits the height left by the paddings, and the columns the width. */
    private static void assertFits(DeviceProfile grid) {
        Point cell = grid.getCellSize();
        Point padding = grid.getTotalWorkspacePadding();
        assertTrue(grid.cellHeightPx <= cell.y);
        assertTrue(grid.iconSizePx <= cell.x);
        // For example, 5 rows of 100 px plus 120 px of padding need 620 px, which fits an
        // available height of 640 px.
        assertTrue(cell.y * grid.inv.numRows + padding.y <= grid.availableHeightPx);
        assertTrue(cell.x * grid.inv.numColumns + padding.x <= grid.availableWidthPx);
    }
}
