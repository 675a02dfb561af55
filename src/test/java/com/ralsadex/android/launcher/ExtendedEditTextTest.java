package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The launcher's text field: Back before the IME, folder name sizing, clear button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtendedEditTextTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ExtendedEditText field(boolean folder) {
        return new ExtendedEditText(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.isFolderName, String.valueOf(folder)).build());
    }

    private void show(View view, int width) {
        FrameLayout root = new FrameLayout(mActivity);
        root.addView(view, new FrameLayout.LayoutParams(width, 100));
        mActivity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backKeyUpGoesToTheListenerBeforeTheIme() {
        ExtendedEditText field = field(false);
        KeyEvent backUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertFalse(field.onKeyPreIme(KeyEvent.KEYCODE_BACK, backUp));
        int[] calls = {0};
        field.setOnBackKeyListener(() -> ++calls[0] > 0);
        assertTrue(field.onKeyPreIme(KeyEvent.KEYCODE_BACK, backUp));
        assertFalse(field.onKeyPreIme(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, calls[0]);
    }

    @Test
    public void folderNamesShrinkToFitButStayBetween80And100PercentOfTheFolderSize() {
        ExtendedEditText field = field(true);
        show(field, 600);
        float folderSize = mActivity.getResources().getDimensionPixelSize(R.dimen.folder_text_size);
        field.setText("A very very very long folder name that cannot fit at all");
        assertEquals(folderSize * 0.8f, field.getTextSize(), 0.5f);
        field.setText("Games");
        assertEquals(folderSize, field.getTextSize(), 0.5f);
    }

    @Test
    public void inEditModeTheClearButtonShowsWithTextAndEmptiesTheField() {
        ExtendedEditText field = field(true);
        show(field, 600);
        field.setEditMode(true);
        field.setText("Work");
        long now = SystemClock.uptimeMillis();
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 590, 50, 0));
        assertEquals("", field.getText().toString());
    }
}
