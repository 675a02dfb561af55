/*
 * Opens SettingsActivity with the application-preferences intent, finds its ListView by searching
 * the decor view, and clicks rows 3, 4 and 5 by position. Each click is checked through the next
 * activity that Robolectric's shadow records. Row 3 must send a SENDTO mail intent whose subject
 * starts with the feedback title. Row 4, after the dialog's positive button, must send a VIEW
 * intent for the store page limited to one package. Row 5 must send the home-settings action. The
 * second test turns on activity checking, so the store intent resolves to nothing, and then
 * expects no started activity.
 */
package com.ralsadex.android.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralsadex.android.launcher.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Feedback mails the launcher's address and rate-us opens the store page after the dialog; the default
 * home app prompt. All three from the settings list that the system's entry for the home app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @Test
    public void settingsListSendsFeedbackRateUsAndDefaultHomeIntents() {
        Intent open = new Intent(Intent.ACTION_APPLICATION_PREFERENCES)
                .setClassName("com.ralsadex.android.launcher", SettingsActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        ListView list = findList(activity.getWindow().getDecorView());
        FeedBackUtils utils = FeedBackUtils.getInstance();
        // The adapter holds nine rows and row 3 is the feedback title, which fixes the positions
        // 3, 4 and 5 clicked below.
        assertEquals(9, list.getAdapter().getCount()); // then the three switch rows
        assertEquals(utils.getFeedBackTitle(activity), list.getAdapter().getItem(3));

        // The row is clicked with a null view and with the position also passed as the id, so the
        // click handler must work from the position alone.
        list.performItemClick(null, 3, 3);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@launcher.example", mail.getDataString());
        // The subject must be the feedback title followed directly by a tab character.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(utils.getFeedBackTitle(activity) + "\t"));

        list.performItemClick(null, 4, 4);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that work posted by the dialog button runs before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        list.performItemClick(null, 5, 5);
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rateUsOnADeviceWithNoAppForTheStoreLinkKeepsTheSettingsOpen() {
        Intent open = new Intent(Intent.ACTION_APPLICATION_PREFERENCES)
                .setClassName("com.ralsadex.android.launcher", SettingsActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves. The rate-us path must absorb that failure, because the test
        // carries on and expects nothing to have been started.
        shadowOf(activity.getApplication()).checkActivities(true);
        findList(activity.getWindow().getDecorView()).performItemClick(null, 4, 4);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Searches depth-first in child order, testing the view itself before its children, and
     * returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
