package com.ralsadex.android.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** M12: feedback mails the launcher's address; rate-us opens the store page after the dialog. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @Test
    public void feedbackAndRateUsSendTheirIntents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedBackUtils utils = FeedBackUtils.getInstance();
        assertTrue(utils.showDisplayRateUsPref(activity));

        utils.feedBack(activity);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@launcher.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(utils.getFeedBackTitle(activity) + "\t"));

        utils.rateUs(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }
}
