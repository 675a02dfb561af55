package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.ralsadex.android.launcher.customcontent.LauncherBlurBackground;
import com.ralsadex.android.launcherclient.TestCardFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/**
 * The blurred wallpaper behind the custom content page, on a Huawei phone, whose blur is the
 * native library's (NativeHelper). The test has a sandbox of its own, since LauncherBlurBackground
 * reads the phone's maker once, as its class loads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", instrumentedPackages = "com.ralsadex.android.launcher.nativeblur",
        shadows = ShadowWallpaperManager35.class)
public class BlurBackgroundTest {

    @Test
    public void customPageShowsTheWallpaperBlurred() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        // Black on the left half, white on the right.
        Bitmap wallpaper = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(wallpaper).drawRect(180, 0, 360, 640, white);
        ShadowWallpaperManager35.setWallpaper(wallpaper);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestCardFactory.forgetLoadedCards();
        CustomContentPageTest page = new CustomContentPageTest();
        page.start(2);

        page.scrollTo(0);
        LauncherBlurBackground blur = page.mLauncher.getBlurBackground();
        CustomContentPageTest.waitFor(() -> blur.getBackground() != null);
        assertEquals(View.VISIBLE, blur.getVisibility());
        // The screen's wallpaper at half size, black and white apart from the edge, grey across it.
        Bitmap shown = ((BitmapDrawable) blur.getBackground()).getBitmap();
        assertEquals(180, shown.getWidth());
        int y = shown.getHeight() / 2;
        assertEquals(0, Color.red(shown.getPixel(2, y)));
        assertEquals(255, Color.red(shown.getPixel(177, y)));
        int edge = Color.red(shown.getPixel(90, y));
        assertTrue(edge > 60 && edge < 200);

        page.scrollTo(1);
        assertEquals(View.GONE, blur.getVisibility());
    }
}
