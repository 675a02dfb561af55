/*
 * Follows the path a user takes to the fill-empty-cell screen: the system's
 * application-preferences intent must resolve to SettingsActivity, the second list entry is
 * tapped, and the intent that tap started is used to build the screen. Taps are then checked
 * against the flags Utilities reads. Order matters: the direction rows act only once the feature
 * is on, and turning it on goes through a confirmation dialog.
 */
package com.ralsadex.android.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.SettingsActivity;
import com.ralsadex.android.launcher.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The fill-empty screen, opened in settings, writes the flags that the model reads. */
@RunWith(RobolectricTestRunner.class)
public class FillEmptyCellFragmentTest {

    @Test
    public void turnFillEmptyOnAndChooseTheDirection() {
        Context context = RuntimeEnvironment.getApplication();
        // the system's settings open the home app's settings; its list opens the screen
        Intent open = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(context.getPackageName());
        assertEquals(SettingsActivity.class.getName(),
                context.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Activity list = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // The screen list is the first child of the activity's content frame.
        ListView screens = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Position 1 is the second row; the intent it starts carries the fragment id under
        // intent_extra_fragment.
        screens.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingsActivity.FRAGMENT_FILL_EMPTY_CELL, intent.getIntExtra("intent_extra_fragment", 0));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs posted work before the screen's views are looked up and tapped.
        shadowOf(Looper.getMainLooper()).idle();

        // the direction rows do nothing while the feature is off
        settings.findViewById(R.id.layout_select_fill_empty_bottom).performClick();
        // Filling toward the top is the default, and a tap on the bottom row while the feature is
        // off keeps it.
        assertTrue(Utilities.isFillEmptyCellToTop(context));

        // turning it on asks first: cancel keeps it off, apply turns it on
        settings.findViewById(R.id.layout_fill_empty_switch).performClick();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Utilities.isEnableFillEmptyCell(context));
        settings.findViewById(R.id.layout_fill_empty_switch).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Utilities.isEnableFillEmptyCell(context));

        settings.findViewById(R.id.layout_select_fill_empty_bottom).performClick();
        assertFalse(Utilities.isFillEmptyCellToTop(context));

        // turning it off needs no confirmation
        settings.findViewById(R.id.layout_fill_empty_switch).performClick();
        assertFalse(Utilities.isEnableFillEmptyCell(context));
    }

    /**
     * Clicks a button on the newest dialog, then idles so the click's writes are done before the
     * assertion reads the flag.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
