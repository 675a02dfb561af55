/*
 * Drives a real SearchLayout inside a Robolectric activity. setUp empties the shared app list,
 * registers SQLite-backed providers for the calendar and media authorities, grants read
 * permissions and inflates the layout. Each test then seeds apps, events or files, types a query
 * and waits for sections to appear. Searches finish on a worker pool while results post to the
 * main looper, so every check on results goes through waitFor. Opened results are read back from
 * the intents the shadow activity recorded, or from the component the LauncherApps shadow kept.
 */
package com.ralsadex.android.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.android.launcher.ExtendedEditText;
import com.ralsadex.android.launcher.search.app.AppDataTransfer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The search page: sections, opening results, expand and full page, history, web search, refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchLayoutTest.RecordingLauncherApps.class)
public class SearchLayoutTest {

    /** Keeps the app that LauncherApps was asked to start (the host's LauncherApps starts nothing). */
    @Implements(LauncherApps.class)
    public static class RecordingLauncherApps extends ShadowLauncherApps {
        /**
         * Holds the last component passed to startMainActivity; nothing in this class resets it
         * between tests.
         */
        public static ComponentName sStarted;

        @Implementation
        protected void startMainActivity(ComponentName component, UserHandle user, Rect sourceBounds,
                Bundle opts) {
            sStarted = component;
        }
    }

    private ActivityController<Activity> mController;
    private Activity mActivity;
    private SearchLayout mLayout;
    /**
     * Kept so tests can insert rows; each TableProvider insert also notifies observers of the URI
     * it was given.
     */
    private TableProvider mCalendar;
    private TableProvider mMedia;

    @Before
    public void setUp() {
        // AppDataTransfer is a process-wide instance, so apps added by an earlier test would
        // otherwise show up in this one's results.
        AppDataTransfer.getInstance().clear();
        // TableProvider serves every URI under the authority from one table, so rows inserted
        // through Events.CONTENT_URI and the search's own queries meet the same data.
        mCalendar = TableProvider.register(CalendarContract.AUTHORITY,
                "_id INTEGER PRIMARY KEY, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER");
        mMedia = TableProvider.register("media", "_id INTEGER PRIMARY KEY, title TEXT,"
                + " date_modified INTEGER, mime_type TEXT, _display_name TEXT, _size INTEGER, _data TEXT");
        // Granted before the layout exists; without READ_CALENDAR the calendar search returns
        // nothing, as DefaultSearchAlgorithmTest checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() runs the activity through create, start and resume, so it has a window before
        // the layout is attached.
        mController = Robolectric.buildActivity(Activity.class).setup();
        mActivity = mController.get();
        mLayout = (SearchLayout) LayoutInflater.from(mActivity).inflate(R.layout.search_layout, null);
        mActivity.setContentView(mLayout);
        // isShown is true only when the view and every ancestor are visible, so the layout is made
        // visible before the shown and section helpers depend on it.
        mLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each app gets package "pkg." plus its title and activity Main for the current user, e.g.
     * "Maps" becomes pkg.Maps/Main, which the launch check compares against.
     */
    private static void addApp(String title) {
        AppDataTransfer.getInstance().addApp(title, null, new ComponentName("pkg." + title, "Main"),
                null, null, null, Process.myUserHandle());
    }

    /**
     * Inserting through the media file URI also notifies observers of that URI, which the refresh
     * test relies on.
     */
    private void addFile(String title, String mimeType) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("mime_type", mimeType);
        values.put("_data", "/sdcard/" + title);
        mMedia.insert(Uri.parse("content://media/external/file"), values);
    }

    /** Searches run on a pool (real time) and post to the main looper (fake time). */
    public static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of 10 ms fake time plus a 5 ms real sleep, ending early once the
        // condition holds; the final assertion makes a condition that never holds fail the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Advancing the looper clock runs results already posted and any delayed posts due
            // within those 10 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Only the field's text is set; the tests rely on that alone to start a search, with no key
     * event or submit.
     */
    private void search(String query) {
        ((EditText) mLayout.findViewById(R.id.search_view)).setText(query);
    }

    /**
     * Returns null unless the view and all its ancestors are visible, so a gone section counts as
     * absent.
     */
    private View shown(int id) {
        View view = mLayout.findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    /** The shown section that holds the list, or null. */
    private View section(int recyclerId) {
        // A section is the parent of its RecyclerView; isShown also covers that parent, so a
        // hidden section gives null even when its list's own visibility is set.
        View list = mLayout.findViewById(recyclerId);
        return list != null && list.isShown() ? (View) list.getParent() : null;
    }

    /**
     * Counts adapter items rather than laid-out children, so rows scrolled off screen still count.
     */
    private int rows(int recyclerId) {
        return ((RecyclerView) mLayout.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /** Taps closer than 600 ms (wall clock) apart count as one. */
    private static void pause() {
        try {
            // 650 ms clears the 600 ms window with some margin; idling afterwards runs whatever
            // the sleep left queued.
            Thread.sleep(650);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only attached children are searched, so the row must be laid out; the first row whose text
     * view matches is clicked, and the error names the text when none does.
     */
    private void tapRow(int recyclerId, int textId, String text) {
        pause();
        RecyclerView list = mLayout.findViewById(recyclerId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Removes and returns the oldest recorded activity start, so each call consumes one intent.
     */
    private Intent nextStarted() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void aQueryFindsAnAppAnEventAndAFileInTheirSectionsAndOpensThem() {
        // Both apps are added, but only Maps contains the query, so the app section ends up with
        // one row.
        addApp("Maps");
        addApp("Camera");
        ContentValues event = new ContentValues();
        event.put("title", "Maps meetup");
        // The event is the first row, so its id is 1 and its view URI ends in /events/1.
        mCalendar.insert(CalendarContract.Events.CONTENT_URI, event);
        addFile("maps", "application/pdf");

        search("maps");
        waitFor(() -> section(R.id.app_search_recycler_view) != null && section(R.id.calendar_search_recycler_view) != null
                && section(R.id.file_search_recycler_view) != null);
        View content = mLayout.findViewById(R.id.content_layout);
        View app = section(R.id.app_search_recycler_view);
        View calendar = section(R.id.calendar_search_recycler_view);
        View file = section(R.id.file_search_recycler_view);
        // The app section is child 1 of the content layout, and the sections stack app, then
        // calendar, then file from top to bottom.
        assertTrue(((android.view.ViewGroup) content).indexOfChild(app) == 1
                && app.getBottom() <= calendar.getTop() && calendar.getBottom() <= file.getTop());
        assertEquals(1, rows(R.id.app_search_recycler_view));

        tapRow(R.id.calendar_search_recycler_view, R.id.title, "Maps meetup");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.android.calendar/events/1", intent.getDataString());

        // The file opens on its row URI, with the MIME type stored in the row set as the intent
        // type.
        tapRow(R.id.file_search_recycler_view, R.id.name, "maps");
        intent = nextStarted();
        assertEquals("content://media/external/file/1", intent.getDataString());
        assertEquals("application/pdf", intent.getType());

        // Apps are not opened through an intent; the launch goes through LauncherApps, so the
        // recorded component is what gets checked.
        tapRow(R.id.app_search_recycler_view, R.id.app_name, "Maps");
        assertEquals(new ComponentName("pkg.Maps", "Main"), RecordingLauncherApps.sStarted);
    }

    @Test
    public void moreRowsExpandThenOpenTheFullPage() {
        // Twelve matching apps: the section shows 3 at first, 10 after one tap on the more row,
        // and all 12 only on the full page.
        for (int i = 1; i <= 12; i++) {
            addApp("App " + i);
        }
        search("app");
        waitFor(() -> section(R.id.app_search_recycler_view) != null);
        assertEquals(3, rows(R.id.app_search_recycler_view));
        TextView more = mLayout.findViewById(R.id.app_more_text);
        assertEquals(mActivity.getString(R.string.unfold), more.getText().toString());

        // The first tap expands in place and relabels the row; a second tap on the same row opens
        // the full results page instead.
        mLayout.findViewById(R.id.app_more_layout).performClick();
        assertEquals(10, rows(R.id.app_search_recycler_view));
        assertEquals(mActivity.getString(R.string.more), more.getText().toString());

        mLayout.findViewById(R.id.app_more_layout).performClick();
        // Full results mode hides the sectioned content and titles the page with the source's
        // name.
        assertTrue(mLayout.isInFullResultsMode());
        assertFalse(mLayout.findViewById(R.id.search_content).isShown());
        assertEquals(12, rows(R.id.full_search_recycler_view));
        assertEquals(mActivity.getString(R.string.title_apps),
                ((TextView) mLayout.findViewById(R.id.full_search_title)).getText().toString());

        mLayout.findViewById(R.id.mode_exit).performClick();
        assertFalse(mLayout.isInFullResultsMode());
        assertTrue(mLayout.findViewById(R.id.search_content).isShown());
    }

    /**
     * The item count is read first, then the looper is idled so the list lays out its children,
     * which are read as TextViews in adapter order.
     */
    private String[] chips() {
        RecyclerView list = mLayout.findViewById(R.id.history_recycler_view);
        String[] texts = new String[list.getAdapter().getItemCount()];
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) list.getChildAt(i)).getText().toString();
        }
        return texts;
    }

    @Test
    public void historyKeepsTheLastQueriesNewestFirstAndClears() {
        addApp("Maps");
        addApp("Calculator");
        // "maps" is searched twice; history keeps one entry per query and moves the repeat to the
        // front, giving maps,calc.
        for (String query : new String[]{"maps", "calc", "maps"}) {
            search(query);
            waitFor(() -> section(R.id.app_search_recycler_view) != null);
            // leaving the launcher (opening an app) hides the window: the query is kept
            View decor = mActivity.getWindow().getDecorView();
            decor.setVisibility(View.INVISIBLE);
            decor.setVisibility(View.VISIBLE);
            // The field is emptied after each recorded query, which is also what leaves the
            // history panel visible once the loop ends.
            mLayout.getSearchContainer().clearInput();
        }
        assertTrue(shown(R.id.history_layout) != null);
        assertEquals("maps,calc", String.join(",", chips()));

        // Without the pause, the chip tap could fall in the same 600 ms window as earlier taps and
        // count as one with them.
        pause();
        ((RecyclerView) mLayout.findViewById(R.id.history_recycler_view)).getChildAt(1).performClick();
        // A chip tap fills the field with its text, which runs the search; only Calculator
        // contains calc, so one row appears.
        assertEquals("calc", ((EditText) mLayout.findViewById(R.id.search_view)).getText().toString());
        waitFor(() -> section(R.id.app_search_recycler_view) != null && rows(R.id.app_search_recycler_view) == 1);

        // Clear all hides the history panel and empties the SearchHistory preferences file.
        mLayout.findViewById(R.id.history_clearall).performClick();
        assertTrue(shown(R.id.history_layout) == null);
        assertTrue(mActivity.getSharedPreferences("SearchHistory", 0).getAll().isEmpty());
    }

    @Test
    public void webAndStoreSearchSendTheQuery() {
        // Nothing was seeded, so the layout shows the not-found panel quoting the query.
        search("zzz top");
        waitFor(() -> shown(R.id.ex_full_search_layout) != null);
        assertTrue(((TextView) mLayout.findViewById(R.id.not_found_text)).getText().toString()
                .contains("\"zzz top\""));

        // The web search encodes the space in "zzz top" as +, while the store search encodes it as
        // %20.
        mLayout.findViewById(R.id.web_full_search_text).performClick();
        assertEquals("http://www.google.com/search?q=zzz+top", nextStarted().getDataString());
        mLayout.findViewById(R.id.playstore_full_search_text).performClick();
        assertEquals("market://search?q=zzz%20top", nextStarted().getDataString());
    }

    @Test
    public void newAppsAndFilesRefreshTheShownResults() {
        // Registered before any insert, so later app and media changes reach the layout; the shown
        // results refresh without typing again.
        mLayout.registerObserver();
        addApp("Notepad");
        search("note");
        waitFor(() -> section(R.id.app_search_recycler_view) != null);
        // No media rows exist yet, so the file section stays hidden.
        assertTrue(section(R.id.file_search_recycler_view) == null);

        addFile("notes", "text/plain");
        addApp("Notebook");
        // Both sources refresh for the same query: a file section appears and the app section
        // grows to two rows.
        waitFor(() -> section(R.id.file_search_recycler_view) != null
                && rows(R.id.app_search_recycler_view) == 2);
    }

    @Test
    public void backInAnEmptyFieldOrATapOnTheBlankAreaLeavesSearch() {
        // A one-element array lets the lambda count calls.
        int[] backs = {0};
        mLayout.setBackListener(() -> backs[0]++);
        ExtendedEditText field = mLayout.findViewById(R.id.search_view);
        KeyEvent backUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        search("x");
        // With text in the field, back is not consumed and the listener is not called; with an
        // empty field back is consumed and counts once.
        assertFalse(field.onKeyPreIme(KeyEvent.KEYCODE_BACK, backUp));
        search("");
        assertTrue(field.onKeyPreIme(KeyEvent.KEYCODE_BACK, backUp));
        // A tap on the blank area counts the second back.
        mLayout.findViewById(R.id.blank_view).performClick();
        assertEquals(2, backs[0]);
    }
}
