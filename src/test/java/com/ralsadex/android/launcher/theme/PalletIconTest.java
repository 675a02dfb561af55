/*
 * Checks the icon pallet three ways: composing a bitmap onto the pallet resource and sampling
 * pixels, parsing an SVG arc into a Path and reading its bounds, and flipping the pallet setting
 * in a running Launcher while comparing the first home-screen icon. compose sets the theme
 * manager's icon size to 48, so its output lines up with the 48 x 48 test bitmaps. The process
 * singletons are reset before and after each test, so manager state set in one test is gone in the
 * next. The switch test waits for the model after each click before it reads an icon, because the
 * icons are redrawn as a result of the click.
 */
package com.ralsadex.android.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.Switch;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.ProcessSingletons;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.ShortcutInfo;
import com.ralsadex.android.launcher.TestApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** An icon is put on the pallet template; the launcher's icons wear it until its setting turns it off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PalletIconTest {

    @Before
    @After
    public void resetSingletons() {
        ProcessSingletons.reset();
    }

    /**
     * The icon size is set before the pallet resource is fetched, and the scale passed is 1, so a
     * 48 x 48 input gives a 48 px wide result, as the first test asserts.
     */
    private static Bitmap compose(Bitmap icon) {
        LauncherThemeManager manager = LauncherThemeManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setIconSize(48);
        return IconHelper.getCompoundBitmap(manager.getPalletResource(), icon, 1f);
    }

    @Test
    public void regularIconFillsTheShapeAndIrregularOneSitsOnTheTemplate() {
        Bitmap square = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        Bitmap out = compose(square);
        assertEquals(48, out.getWidth());
        // Pixel (0,0) lies outside a round shape inscribed in 48 x 48, so it must come out fully
        // transparent.
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));          // masked by the round template
        int centre = out.getPixel(24, 24);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 120);

        // An "L" leaves the middle empty: shrunk, with the template's green drawn behind it.
        Bitmap ell = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The red "L" covers x 0..8 over the full height and y 40..48 over the full width, so the
        // centre (24,24) is uncovered and its colour must come from the template behind it.
        Canvas c = new Canvas(ell);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, 8, 48, p);
        c.drawRect(0, 40, 48, 48, p);
        centre = compose(ell).getPixel(24, 24);
        assertTrue(Color.green(centre) > Color.red(centre));
    }

    @Test
    public void aHalfCircleWithTheSweepFlagSetIsDrawnAboveItsEnds() throws Exception {
        // The path runs from (0,50) along an arc of radius 50 to (100,50) with sweep flag 1.
        // Bounds of top 0 and bottom 50 mean the arc reaches y 0, above both end points, rather
        // than bulging down to y 100.
        Path half = SvgPathParser.parseStrSvg("M0,50 A50,50 0 0,1 100,50 Z");
        RectF bounds = new RectF();
        half.computeBounds(bounds, true);
        assertEquals(0f, bounds.top, 0.5f);
        assertEquals(50f, bounds.bottom, 0.5f);
    }

    private static Bitmap firstIcon(Launcher launcher) {
        // Reads the item in cell (0,3) of screen 0 and casts its tag to ShortcutInfo, so the
        // default workspace must put a shortcut in that cell.
        return ((ShortcutInfo) launcher.getWorkspace().getScreenWithId(0).getChildAt(0, 3).getTag()).iconBitmap;
    }

    @Test
    public void thePalletSwitchRedrawsTheHomeScreenIconsAndHoldsAfterANewStart() throws Exception {
        TestApps.installDefaultWorkspaceApps(RuntimeEnvironment.getApplication());
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        Bitmap before = firstIcon(launcher);
        // A transparent corner on the first icon shows it is drawn with the pallet, which matches
        // the switch being checked by default.
        assertEquals(0, Color.alpha(before.getPixel(0, 0)));

        // A one-element array lets the lambda record that the theme-change finish callback ran.
        boolean[] finished = {false};
        LauncherThemeManager.getInstance(launcher).addThemeChangeFinishCallBack(() -> finished[0] = true);
        Switch pallet = TestApps.settingsSwitch(R.string.icon_pallet_title);
        assertTrue(pallet.isChecked());
        pallet.performClick();
        TestApps.waitForModel();
        TestApps.waitForModel();
        // The finish callback must have run by the time the waits return, before the icon is
        // compared.
        assertTrue(finished[0]);
        Bitmap without = firstIcon(launcher);
        // With the pallet off the icon must differ from the pallet version. After the second click
        // turns it back on, the icon must match the pallet version pixel for pixel.
        assertFalse(without.sameAs(before));
        pallet.performClick();
        TestApps.waitForModel();
        TestApps.waitForModel();
        assertTrue(firstIcon(launcher).sameAs(before));

        // off, then a new start of the launcher's process draws the icons without the pallet
        pallet.performClick();
        // Resetting the singletons and clearing LauncherAppState's static INSTANCE through
        // reflection makes the next activity build a new app state, like a fresh process. Only the
        // saved setting carries over, so the icon must match the pallet-free one.
        ProcessSingletons.reset();
        ReflectionHelpers.setStaticField(LauncherAppState.class, "INSTANCE", null);
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        assertTrue(firstIcon(launcher).sameAs(without));
    }
}
