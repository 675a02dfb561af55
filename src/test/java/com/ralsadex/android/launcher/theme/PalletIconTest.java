package com.ralsadex.android.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** M7: an icon is put on the pallet template. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PalletIconTest {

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
}
