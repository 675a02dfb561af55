/*
 * Robolectric tests of the page to the left of home in the launcher. start opens the launcher with
 * its default favorites and waits until that page's RecyclerView exists and shows the expected
 * number of cards. scrollTo switches workspace pages and runs the main looper, so that code
 * triggered by the page change has run before the next assertion. waitFor alternates model waits
 * with short sleeps until a condition holds. mLauncher and mCards are package-visible, and
 * BlurBackgroundTest reuses start, scrollTo and waitFor. setUp calls
 * TestCardFactory.forgetLoadedCards before each test.
 */
package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralsadex.android.launcherclient.CardEditorTest;
import com.ralsadex.android.launcherclient.TestCardFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The custom content page of the started launcher: its cards, a plug-in's card, the editor and the permission gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CustomContentPageTest {

    /**
     * Both fields are set by start and are null until it runs. BlurBackgroundTest reads mLauncher
     * directly.
     */
    Launcher mLauncher;
    RecyclerView mCards;

    @Before
    public void setUp() {
        TestCardFactory.forgetLoadedCards();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Polls at most 500 times. Each round waits for the model and then sleeps 10 ms, so the
        // sleeps alone add up to about 5 s. The final assert fails the test if the condition still
        // does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            TestApps.waitForModel();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the launcher and waits until its custom content page shows the given number of cards. */
    void start(int cards) throws Exception {
        mLauncher = LauncherStartTest.startWithDefaultFavorites();
        // The list is looked up only after it exists, because a lookup made too early would leave
        // mCards null.
        waitFor(() -> mLauncher.findViewById(R.id.list_content) != null);
        mCards = mLauncher.findViewById(R.id.list_content);
        // Both counts are checked because the adapter can hold the items before the RecyclerView
        // has laid out child views. getChildAt and card depend on those child views.
        waitFor(() -> mCards.getAdapter().getItemCount() == cards && mCards.getChildCount() == cards);
    }

    /** Scrolls the workspace to the custom content page (0) or home (1). */
    void scrollTo(int page) {
        mLauncher.getWorkspace().setCurrentPage(page);
        // Runs the main looper until it is idle, so work posted by the page change is done before
        // the caller asserts. That work includes the blur's visibility change and the permission
        // request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageLeftOfHomeShowsTheDateAndOpensTheEditorThatItFollows() throws Exception {
        // With no plug-in installed the page has two cards. The first shows the date and the last
        // is the edit button.
        start(2);
        Workspace workspace = mLauncher.getWorkspace();
        // Page index 0 holds the custom content screen, and the launcher opens on index 1, which
        // is home.
        assertEquals(Workspace.CUSTOM_CONTENT_SCREEN_ID, workspace.getScreenIdForPageIndex(0));
        assertEquals(1, workspace.getCurrentPage());

        scrollTo(0);
        TextView date = mCards.getChildAt(0).findViewById(R.id.date_text);
        // The expected text is built from the default locale's best "MMMM dd" pattern and the
        // current date, so the check holds in any locale.
        assertEquals(DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMM dd"),
                Calendar.getInstance()).toString(), date.getText().toString());

        // The last card is the edit button, which opens the card editor.
        Button edit = (Button) ((ViewGroup) mCards.getChildAt(1)).getChildAt(0);
        edit.performClick();
        Intent intent = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // 0 is the default, so a missing extra cannot pass as the expected value 3.
        assertEquals(3, intent.getIntExtra("intent_extra_fragment", 0));

        // Robolectric records the started intent but does not launch the activity, so the editor
        // is built from that intent here.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView added = settings.findViewById(R.id.added_list);
        assertEquals(1, added.getAdapter().getItemCount());
        // Removing the one added card should bring the page down from 2 cards to 1. Adding the
        // first card from the more list then brings it back to 2.
        added.getChildAt(0).findViewById(R.id.remove_btn).performClick();
        waitFor(() -> mCards.getAdapter().getItemCount() == 1);
        RecyclerView more = settings.findViewById(R.id.more_list);
        // Lets the removal's updates reach the editor's lists before the more list's first row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        more.getChildAt(0).findViewById(R.id.add_btn).performClick();
        waitFor(() -> mCards.getAdapter().getItemCount() == 2);
    }

    /** The text of the page's card at the position. */
    String card(int position) {
        // Relies on each plug-in card row having a TextView as its first child.
        return ((TextView) ((ViewGroup) mCards.getChildAt(position)).getChildAt(0)).getText().toString();
    }

    @Test
    public void pluginCardHearsCreateStartAndResumeAtTheFirstStart() throws Exception {
        TestCardFactory.install(RuntimeEnvironment.getApplication(), "com.example.cards");
        // The installed plug-in adds one card to the two built-in ones, so three are expected.
        start(3);
        // The event list must hold exactly these three callbacks, once each and in this order.
        assertEquals(List.of("onCreate", "onStart", "onResume"), TestCardFactory.sEvents);
    }

    @Test
    public void pluginCardLoadedAgainWhileTheLauncherIsStoppedHearsStartAndResumeWhenItStarts() throws Exception {
        TestCardFactory.install(RuntimeEnvironment.getApplication(), "com.example.cards");
        start(3);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pauses and then stops the launcher, in the order the framework uses, so it is stopped
        // while the cards reload.
        host.callActivityOnPause(mLauncher);
        host.callActivityOnStop(mLauncher);
        // Cleared so that only the events of the reload are compared below.
        TestCardFactory.sEvents.clear();
        // Turned off and on again by its setting, the page loads its cards again.
        Utilities.getPrefs(mLauncher).edit().putBoolean("pref_display_custom_screen", false).commit();
        // Lets the page's removal go through the model before the setting is turned back on.
        TestApps.waitForModel();
        Utilities.getPrefs(mLauncher).edit().putBoolean("pref_display_custom_screen", true).commit();
        waitFor(() -> !TestCardFactory.sEvents.isEmpty());
        // While the launcher is stopped, the newly loaded card receives only onCreate.
        assertEquals(List.of("onCreate"), TestCardFactory.sEvents);
        host.callActivityOnStart(mLauncher);
        host.callActivityOnResume(mLauncher);
        // Starting and resuming the launcher delivers the card's missing onStart and onResume.
        assertEquals(List.of("onCreate", "onStart", "onResume"), TestCardFactory.sEvents);
    }

    @Test
    public void twoPluginCardsSwappedInTheEditorSwapOnThePage() throws Exception {
        TestCardFactory.install(RuntimeEnvironment.getApplication(), "com.example.cards");
        TestCardFactory.install(RuntimeEnvironment.getApplication(), "com.example.news");
        // Four cards: the date, the two plug-ins at positions 1 and 2, and the edit button at 3.
        start(4);
        List<String> before = List.of(card(1), card(2));
        ((ViewGroup) mCards.getChildAt(3)).getChildAt(0).performClick();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(mLauncher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView added = settings.findViewById(R.id.added_list);
        // Drags row 1 of the editor's added list. The offset passed is one and a half times row
        // 2's height, for example 72 px for 48 px rows.
        CardEditorTest.drag(added, 1, added.getChildAt(2).getHeight() * 3 / 2);
        // Holds once the page shows the two plug-in cards in swapped order.
        waitFor(() -> List.of(card(2), card(1)).equals(before));
    }

    @Test
    public void pluginCardNeedingAPermissionIsAskedForThenOffersTheSettings() throws Exception {
        TestCardFactory.install(RuntimeEnvironment.getApplication(), "com.example.cards");
        start(3);

        // The first show asks for what the cards need at runtime.
        scrollTo(0);
        ShadowActivity.PermissionsRequest request = shadowOf(mLauncher).getLastRequestedPermission();
        // The request code is checked here and then passed back unchanged with the results below.
        assertEquals(0x1001, request.requestCode);
        assertEquals(List.of(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR),
                List.of(request.requestedPermissions));
        // Both permissions are denied.
        mLauncher.onRequestPermissionsResult(0x1001, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // A refusal lets the page show once; refused for good, the next show offers the settings.
        scrollTo(1);
        scrollTo(0);
        // After the first refusal the page shows once more without a dialog. The next time it is
        // shown, the dialog appears.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        scrollTo(1);
        scrollTo(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button is expected to open the system's app-permission management.
        assertEquals("android.intent.action.MANAGE_APP_PERMISSIONS",
                shadowOf(mLauncher).getNextStartedActivity().getAction());
    }

    @Test
    public void cardsHearOfAnAppInstalledWhileTheLauncherRuns() throws Exception {
        TestCardFactory.install(RuntimeEnvironment.getApplication(), "com.example.cards");
        start(3);
        // Reset after start, so only the install below is counted. Exactly one change is expected.
        TestCardFactory.sPackageChanges = 0;
        TestApps.installApp(RuntimeEnvironment.getApplication(), "com.example.notes", "Notes");
        assertEquals(1, TestCardFactory.sPackageChanges);
    }

    @Test
    public void pageShowsWithoutAskingWhenOneNeededPermissionIsGranted() throws Exception {
        TestCardFactory.install(RuntimeEnvironment.getApplication(), "com.example.cards");
        // Only the calendar permission is granted, while contacts is not. Even so, no request and
        // no dialog are expected, because one granted permission is enough.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        start(3);
        scrollTo(0);
        assertEquals(null, shadowOf(mLauncher).getLastRequestedPermission());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsSwitchTakesThePageLeftOfHomeAwayAndBringsItBack() throws Exception {
        start(2);
        Workspace workspace = mLauncher.getWorkspace();
        // The settings switch is found by its title string, and it starts checked because the page
        // is shown.
        Switch page = TestApps.settingsSwitch(R.string.custom_screen_title);
        assertTrue(page.isChecked());
        page.performClick();
        // With the page removed, index 0 holds screen id 0. Turning the switch back on restores
        // the custom content screen id there.
        waitFor(() -> workspace.getScreenIdForPageIndex(0) == 0);
        page.performClick();
        waitFor(() -> workspace.getScreenIdForPageIndex(0) == Workspace.CUSTOM_CONTENT_SCREEN_ID);
        // The list is found again through the launcher instead of through mCards, because the page
        // was taken away and brought back.
        waitFor(() -> mLauncher.findViewById(R.id.list_content) != null);
        waitFor(() -> ((RecyclerView) mLauncher.findViewById(R.id.list_content)).getAdapter().getItemCount() == 2);
    }
}
