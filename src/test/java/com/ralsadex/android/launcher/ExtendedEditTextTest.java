/*
 * Tests ExtendedEditText on its own and as the folder-name field of an open folder in a started
 * launcher. The standalone test checks that Back key-up reaches a listener before the IME. The
 * folder tests open the folder at cell (0, 2) of screen 0 and tap the name through the drag layer
 * with tap. They check edit mode, the soft keyboard, the clear button, shrinking of long text and
 * saving of the name.
 */
package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.ralsadex.android.launcher.folder.Folder;
import com.ralsadex.android.launcher.folder.FolderIcon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInputMethodManager;

/** The launcher's text field: Back before the IME; the folder's name: rename, clear button, fitting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtendedEditTextTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        // A plain activity is enough as the context for the standalone fields.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ExtendedEditText field(boolean folder) {
        // The isFolderName attribute is passed through a built AttributeSet, the same route used
        // when the field is inflated from layout XML.
        return new ExtendedEditText(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.isFolderName, String.valueOf(folder)).build());
    }

    @Test
    public void backKeyUpGoesToTheListenerBeforeTheIme() {
        ExtendedEditText field = field(false);
        KeyEvent backUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // With no listener set, Back key-up is not consumed and goes on to the IME.
        assertFalse(field.onKeyPreIme(KeyEvent.KEYCODE_BACK, backUp));
        int[] calls = {0};
        // The listener counts each call and returns true, since the incremented count is always
        // above 0.
        field.setOnBackKeyListener(() -> ++calls[0] > 0);
        assertTrue(field.onKeyPreIme(KeyEvent.KEYCODE_BACK, backUp));
        // Back key-down is not consumed and does not reach the listener, which is why the count
        // stays at 1.
        assertFalse(field.onKeyPreIme(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, calls[0]);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theOpenFolderIsRenamedWithTheClearButtonAndFitting() throws Exception {
        Launcher launcher = LauncherStartTest.startWithDefaultFavorites();
        FolderIcon icon = (FolderIcon) launcher.getWorkspace().getScreenWithId(0).getChildAt(0, 2);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExtendedEditText name = Folder.getOpen(launcher).mFolderName;
        ShadowInputMethodManager ime = shadowOf(launcher.getSystemService(InputMethodManager.class));
        float folderSize = launcher.getResources().getDimensionPixelSize(R.dimen.folder_text_size);
        // Before any editing, the name is drawn at folder_text_size, within half a pixel.
        assertEquals(folderSize, name.getTextSize(), 0.5f);

        tap(launcher, name, name.getWidth() / 2);
        assertTrue(name.isEditMode());
        assertTrue(ime.isSoftInputVisible());
        // A tap 10 px from the right end lands on the clear button, which empties the text.
        tap(launcher, name, name.getWidth() - 10);
        assertEquals("", name.getText().toString());
        name.setText("A very very very long folder name that cannot fit at all");
        // Text too long to fit shrinks to 80% of the folder size, for example from 14 px to 11.2
        // px.
        assertEquals(folderSize * 0.8f, name.getTextSize(), 0.5f);
        name.setText("Games");
        // Done leaves edit mode, hides the soft keyboard and puts the name on the folder icon.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(name.isEditMode());
        assertFalse(ime.isSoftInputVisible());
        assertEquals("Games", icon.getFolderName().getText().toString());

        tap(launcher, name, name.getWidth() / 2);
        name.setText("Play");
        // Back while editing is consumed and ends editing, and the typed name is kept.
        assertTrue(name.onKeyPreIme(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(name.isEditMode());
        // Reloading the model and looking the icon up again shows that "Play" was saved, not just
        // displayed.
        launcher.getModel().forceReload();
        TestApps.waitForModel();
        icon = (FolderIcon) launcher.getWorkspace().getScreenWithId(0).getChildAt(0, 2);
        assertEquals("Play", icon.getFolderName().getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aTapOnTheEndOfALongNameKeepsTheName() throws Exception {
        Launcher launcher = LauncherStartTest.startWithDefaultFavorites();
        ((FolderIcon) launcher.getWorkspace().getScreenWithId(0).getChildAt(0, 2)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExtendedEditText name = Folder.getOpen(launcher).mFolderName;
        tap(launcher, name, name.getWidth() / 2);
        String longName = "A very very very long folder name that cannot fit at all";
        name.setText(longName);
        // The clear button is 24 dp wide at the end padding; the tap is on the text, 8 dp left of it.
        tap(launcher, name, name.getWidth() - name.getPaddingRight() - 24);
        assertEquals(longName, name.getText().toString());
    }

    private static void tap(Launcher launcher, View view, int x) {
        // Converts the view's bounds into drag-layer coordinates, so the tap goes through the
        // launcher's own touch dispatch at the view's vertical center, x pixels from its left
        // edge.
        Rect r = new Rect();
        launcher.getDragLayer().getDescendantRectRelativeToSelf(view, r);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp, which makes the tap instantaneous. Idling
            // afterwards runs the work the tap posted.
            launcher.getDragLayer().dispatchTouchEvent(
                    MotionEvent.obtain(t, t, action, r.left + x, r.exactCenterY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
