package com.ralsadex.android.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.ModelJobsSingletons;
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

/** M7: an icon is put on the pallet template; the launcher's icons wear it until it is turned off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PalletIconTest {

    @Before
    @After
    public void resetSingletons() {
        ModelJobsSingletons.reset();
    }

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
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));          // masked by the round template
        int centre = out.getPixel(24, 24);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 120);

        // An "L" leaves the middle empty: shrunk, with the template's green drawn behind it.
        Bitmap ell = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(ell);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, 8, 48, p);
        c.drawRect(0, 40, 48, 48, p);
        centre = compose(ell).getPixel(24, 24);
        assertTrue(Color.green(centre) > Color.red(centre));
    }

    @Test
    public void turningThePalletOffRebuildsTheHomeScreenIcons() throws Exception {
        TestApps.installDefaultWorkspaceApps(RuntimeEnvironment.getApplication());
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        Bitmap before = ((ShortcutInfo) launcher.getWorkspace().getScreenWithId(0).getChildAt(0, 3).getTag()).iconBitmap;
        assertEquals(0, Color.alpha(before.getPixel(0, 0)));

        boolean[] finished = {false};
        LauncherThemeManager manager = LauncherThemeManager.getInstance(launcher);
        manager.addThemeChangeFinishCallBack(() -> finished[0] = true);
        manager.setPalletEnabled(false, true);
        TestApps.waitForModel();
        TestApps.waitForModel();

        assertTrue(finished[0]);
        Bitmap after = ((ShortcutInfo) launcher.getWorkspace().getScreenWithId(0).getChildAt(0, 3).getTag()).iconBitmap;
        assertTrue(!after.sameAs(before));
    }
}
