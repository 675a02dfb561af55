/*
 * Calls DefaultSearchAlgorithm directly and checks which rows each source returns for a query. App
 * tests seed the shared AppDataTransfer and compare titles in result order. Provider tests
 * register a SQLite-backed table under the source's authority, insert rows, grant the read
 * permission and then query through the algorithm. One test runs the whole doSearch with a
 * callbacks object and waits, through SearchLayoutTest.waitFor, for one source's batched updates.
 */
package com.ralsadex.android.launcher.search.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Process;
import android.provider.CalendarContract;

import com.ralsadex.android.launcher.search.SearchBarController;
import com.ralsadex.android.launcher.search.SearchLayoutTest;
import com.ralsadex.android.launcher.search.TableProvider;
import com.ralsadex.android.launcher.search.app.AppDataTransfer;
import com.ralsadex.android.launcher.search.app.AppInfo;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.calendar.CalendarInfo;
import com.ralsadex.android.launcher.search.file.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** App matching and ranking, and the provider queries of every source with their escaping. */
@RunWith(RobolectricTestRunner.class)
public class DefaultSearchAlgorithmTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Cleared because the app list is a process-wide instance that other test classes also
        // fill.
        AppDataTransfer.getInstance().clear();
    }

    private static void addApp(String title) {
        AppDataTransfer.getInstance().addApp(title, null, new ComponentName("pkg." + title, "Main"),
                null, null, null, Process.myUserHandle());
    }

    /**
     * Keeps the algorithm's order, since ranking is part of what is asserted.
     */
    private static List<String> titles(ArrayList<AppInfo> apps) {
        List<String> titles = new ArrayList<>();
        for (AppInfo app : apps) {
            titles.add(app.title);
        }
        return titles;
    }

    @Test
    public void appsMatchAnywhereIgnoringCaseAndAccentsWithPrefixFirst() {
        addApp("Google Maps");
        addApp("Calculator");
        addApp("Maps");
        addApp("Café Bar");
        DefaultSearchAlgorithm algorithm = new DefaultSearchAlgorithm(mApp);

        // MAP matches both Maps titles regardless of case; Maps comes first because its title
        // starts with the query, while Google Maps only contains it.
        assertEquals(List.of("Maps", "Google Maps"), titles(algorithm.getAppMatchResult("MAP")));
        // The unaccented "cafe" still finds "Café Bar".
        assertEquals(List.of("Café Bar"), titles(algorithm.getAppMatchResult("cafe")));
        // No match gives an empty list; titles() would fail on null.
        assertEquals(List.of(), titles(algorithm.getAppMatchResult("xyz")));
    }

    @Test
    public void chineseNamesMatchTheirPinyinAndInitials() {
        // The default locale is switched for this test only and restored in finally, so later
        // tests keep their own locale.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            addApp("微信");
            addApp("Chrome");
            DefaultSearchAlgorithm algorithm = new DefaultSearchAlgorithm(mApp);
            // "wx" matches the initials of the name's pinyin and "xin" a whole syllable; Chrome is
            // still found by its Latin prefix.
            assertEquals(List.of("微信"), titles(algorithm.getAppMatchResult("wx")));
            assertEquals(List.of("微信"), titles(algorithm.getAppMatchResult("xin")));
            assertEquals(List.of("Chrome"), titles(algorithm.getAppMatchResult("chr")));
        } finally {
            Locale.setDefault(saved);
        }
    }

    /**
     * Each call registers a provider with its own in-memory database, so events never carry over
     * between tests.
     */
    private static TableProvider calendar() {
        return TableProvider.register(CalendarContract.AUTHORITY,
                "_id INTEGER PRIMARY KEY, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER");
    }

    /**
     * Start and end are fixed at 1000 and 2000 so every inserted event has both times set.
     */
    private static void event(TableProvider provider, String title, String description) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("dtstart", 1000L);
        values.put("dtend", 2000L);
        provider.insert(CalendarContract.Events.CONTENT_URI, values);
    }

    @Test
    public void calendarMatchesTitleWithSpacesOrDashesAndDescription() {
        TableProvider provider = calendar();
        event(provider, "Team-Meeting", "weekly");
        event(provider, "Dentist", "bring the x-ray");
        DefaultSearchAlgorithm algorithm = new DefaultSearchAlgorithm(mApp);
        // Before READ_CALENDAR is granted, the calendar search gives an empty list rather than
        // failing.
        assertTrue(algorithm.getCalendarMatchResult("team", 3).isEmpty());

        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR);
        // The space in "team meeting" matches the dash in Team-Meeting.
        ArrayList<CalendarInfo> events = algorithm.getCalendarMatchResult("team meeting", 3);
        assertEquals(1, events.size());
        assertEquals("Team-Meeting", events.get(0).getTitle());
        // "X-RAY" finds Dentist through its description, ignoring case.
        assertEquals("Dentist", algorithm.getCalendarMatchResult("X-RAY", 3).get(0).getTitle());
    }

    @Test
    public void filesMatchByTitleOrByTheMimeTypeOfAnExtension() {
        TableProvider provider = TableProvider.register("media", "_id INTEGER PRIMARY KEY, title TEXT,"
                + " date_modified INTEGER, mime_type TEXT, _display_name TEXT, _size INTEGER, _data TEXT");
        // Rows chosen to tell the match kinds apart: a PDF, two presentation MIME types, and a
        // title that contains the SQL LIKE wildcards % and _.
        String[][] files = {{"report", "application/pdf"}, {"slides", "application/vnd.ms-powerpoint"},
                {"deck", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"50%_off", "text/plain"}};
        for (String[] file : files) {
            ContentValues values = new ContentValues();
            values.put("title", file[0]);
            values.put("mime_type", file[1]);
            values.put("_data", "/sdcard/" + file[0]);
            provider.insert(Uri.parse("content://media/external/file"), values);
        }
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DefaultSearchAlgorithm algorithm = new DefaultSearchAlgorithm(mApp);

        // ".pdf" finds report through its MIME type, though no title contains pdf.
        assertEquals(List.of("report"), fileTitles(algorithm.getFileMatchResult(".pdf", 5)));
        // "pptx" reaches both presentation MIME types, the older one too; fileTitles sorts, so the
        // order here is alphabetical, not ranking.
        assertEquals(List.of("deck", "slides"), fileTitles(algorithm.getFileMatchResult("pptx", 5)));
        // Unescaped, LIKE '%%_%' would match every non-empty title; only 50%_off returns, so the
        // wildcards in the query are matched literally.
        assertEquals(List.of("50%_off"), fileTitles(algorithm.getFileMatchResult("%_", 5)));
    }

    /**
     * Sorted so the file assertions do not depend on the order the provider returns rows.
     */
    private static List<String> fileTitles(ArrayList<FileInfo> files) {
        List<String> titles = new ArrayList<>();
        for (FileInfo file : files) {
            titles.add(file.getTitle());
        }
        titles.sort(null);
        return titles;
    }

    @Test
    public void longResultsArriveInBatchesBeforeTheFinalList() {
        TableProvider provider = calendar();
        // All 25 event titles contain the query.
        for (int i = 0; i < 25; i++) {
            event(provider, "Standup " + i, null);
        }
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR);
        List<String> updates = new ArrayList<>();
        SearchBarController.Callbacks callbacks = new SearchBarController.Callbacks() {
            public void setLastSearchQuery(String query) {}
            public void hideSuggestApp() {}
            public void hideHistory() {}
            public void clearSearchResult() {}
            public void onSearchResult(String query, ArrayList<? extends BaseInfo> result,
                    int updateType, int sourceType) {
                if (sourceType == 3) {
                    updates.add(updateType + ":" + result.size());
                }
            }
        };
        // doSearch returns before the results arrive; the callbacks keep only one source's
        // updates, each as updateType:size.
        new DefaultSearchAlgorithm(mApp).doSearch("standup", callbacks, 0);
        SearchLayoutTest.waitFor(() -> updates.size() == 2);
        // The first update carries 20 rows and the second all 25, so the long result comes as a
        // first batch before the complete list.
        assertEquals(List.of("1:20", "2:25"), updates);
    }

    /**
     * Values are put in as strings from column and value pairs; SQLite's column affinity stores
     * numeric strings in INTEGER columns as integers. The URI is arbitrary, since the provider
     * ignores it.
     */
    private static void row(TableProvider provider, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        provider.insert(Uri.parse("content://any"), values);
    }

    /** Searched only in the other flavour: contacts, messages, call log and the Settings index. */
    @Test
    public void otherFlavourSourcesMatchNamesNumbersAndTexts() {
        TableProvider contacts = TableProvider.register("com.android.contacts",
                "contact_id INTEGER, display_name TEXT, data1 TEXT, photo_thumb_uri TEXT, data2 INTEGER, data3 TEXT");
        // The apostrophe in O'Brien checks that quotes in the query are handled: "o'brien" finds
        // contact 7.
        row(contacts, "contact_id", 7, "display_name", "Mary O'Brien", "data1", "555-1234", "data2", 2);
        row(contacts, "contact_id", 8, "display_name", "Bob", "data1", "777 0000", "data2", 2);
        TableProvider sms = TableProvider.register("sms", "_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER");
        row(sms, "address", "+1 555-9999", "body", "Lunch at noon?", "date", 5);
        TableProvider calls = TableProvider.register("call_log",
                "_id INTEGER PRIMARY KEY, name TEXT, number TEXT, date INTEGER, type INTEGER, photo_uri TEXT");
        row(calls, "name", "Alice", "number", "555-0101", "date", 5, "type", 1);
        TableProvider settings = TableProvider.register("com.android.settings.search",
                "data_title TEXT, data_summary_on TEXT, data_summary_off TEXT, data_entries TEXT,"
                        + " data_keywords TEXT, enabled INTEGER, screen_title TEXT, class_name TEXT,"
                        + " intent_action TEXT, intent_target_package TEXT, intent_target_class TEXT");
        row(settings, "data_title", "Brightness level", "data_keywords", "dim screen", "enabled", 1);
        row(settings, "data_title", "Night light", "data_keywords", "dim screen", "enabled", 0);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALL_LOG);
        DefaultSearchAlgorithm algorithm = new DefaultSearchAlgorithm(mApp);

        assertEquals(7, algorithm.getContactMatchResult("o'brien", 1).get(0).getId());
        // "555 1234", typed with a space, matches the stored "555-1234".
        assertEquals("555-1234", algorithm.getContactMatchResult("555 1234", 1).get(0).getNumber());
        // The test expects a data2 value of 2 to come back as the label Mobile.
        assertEquals("Mobile", algorithm.getContactMatchResult("bob", 1).get(0).getPhoneLabel());
        // Messages match the body regardless of case, and the number "+1 555-9999" matches digits
        // typed without separators or country code.
        assertEquals("+1 555-9999", algorithm.getMmsMatchResult("LUNCH", 2).get(0).getNumber());
        assertEquals("+1 555-9999", algorithm.getMmsMatchResult("5559999", 2).get(0).getNumber());
        // Part of a name is enough for the call log: "ali" finds Alice.
        assertEquals("555-0101", algorithm.getCalllogMatchResult("ali", 4).get(0).getNumber());
        // Both settings rows carry the keyword "dim screen", but Night light has enabled 0, so one
        // result remains.
        assertEquals(1, algorithm.getSettingsMatchResult("dim").size());
    }
}
