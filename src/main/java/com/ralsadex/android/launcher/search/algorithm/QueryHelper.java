/*
 * Each public getter names a provider URI, a read permission, a column projection, a sort order
 * and a lambda that builds one item from a row, and passes them to the shared query method, which
 * does the permission check, the cursor loop, the intermediate updates and the error handling. The
 * lambdas read columns by position, so a projection's order and its lambda's indices must change
 * together. Only the file search does more, loading thumbnails for its first rows after the query.
 * Each call returns a new list, empty rather than null when nothing can be read.
 */
package com.ralsadex.android.launcher.search.algorithm;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.android.launcher.common_lib.PermissionUtil;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.calendar.CalendarInfo;
import com.ralsadex.android.launcher.search.calllog.CalllogInfo;
import com.ralsadex.android.launcher.search.contact.ContactInfo;
import com.ralsadex.android.launcher.search.file.FileInfo;
import com.ralsadex.android.launcher.search.mms.MessageInfo;
import com.ralsadex.android.launcher.search.settings.SettingsInfo;

import java.util.ArrayList;

/**
 * Runs the searches' selections against the other apps' content providers (contacts, messages,
 * calendar, call log, media files and the Settings search index) and turns the rows into result
 * items. A source whose read permission is not granted, or whose provider fails, gives no rows.
 * Every UPDATE_FREQUENCY rows the list so far goes to the callback as an intermediate result.
 */
public class QueryHelper {
    private static final String TAG = "QueryHelper";

    /**
     * Queried by getSettingsInfos with the column names of that index.
     */
    static final Uri SETTINGS_INDEX_URI = Uri.parse("content://com.android.settings.search/prefs_index");
    /** Rows of the file results whose thumbnails are loaded with the query; the page loads the rest. */
    private static final int THUMBNAIL_COUNT = 10;
    /** Default avatar colours, picked by contact or call id. */
    private static final int[] PHOTO_COLORS = {0xFF4285F4, 0xFFDB4437, 0xFFF4B400, 0xFF0F9D58};

    private final Context mContext;

    public QueryHelper(Context context) {
        mContext = context;
    }

    /**
     * Builds one item from the cursor's current row; query moves the cursor, so a reader should
     * only read.
     */
    private interface RowReader<T> {
        T read(Cursor c);
    }

    /**
     * Sorted by display name; a null TYPE gives a null label, otherwise Phone.getTypeLabel
     * combines the type and the custom label; the avatar colour follows the contact id.
     */
    public ArrayList<ContactInfo> getContactInfos(String selection, String[] selectionArgs,
            String query, SearchUpdateCallback callback, int type) {
        return query(Manifest.permission.READ_CONTACTS, Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
                        Phone.PHOTO_THUMBNAIL_URI, Phone.TYPE, Phone.LABEL},
                selection, selectionArgs, Phone.DISPLAY_NAME, query, callback, type,
                c -> new ContactInfo(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
                        c.isNull(4) ? null : Phone.getTypeLabel(mContext.getResources(), c.getInt(4),
                                c.getString(5)).toString(), photoColor(c.getLong(0))));
    }

    /**
     * Newest messages first, by DATE.
     */
    public ArrayList<MessageInfo> getMmsInfos(String selection, String[] selectionArgs,
            String query, SearchUpdateCallback callback, int type) {
        return query(Manifest.permission.READ_SMS, Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE},
                selection, selectionArgs, Telephony.Sms.DATE + " DESC", query, callback, type,
                c -> new MessageInfo(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3)));
    }

    /**
     * Events sorted by start time, latest first.
     */
    public ArrayList<CalendarInfo> getCalendarInfos(String selection, String[] selectionArgs,
            String query, SearchUpdateCallback callback, int type) {
        return query(Manifest.permission.READ_CALENDAR, CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE,
                        CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART,
                        CalendarContract.Events.DTEND},
                selection, selectionArgs, CalendarContract.Events.DTSTART + " DESC", query, callback, type,
                c -> new CalendarInfo(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), c.getLong(4)));
    }

    /**
     * Newest calls first; the avatar colour comes from the call row's id, not from a contact id.
     */
    public ArrayList<CalllogInfo> getCallInfos(String selection, String[] selectionArgs,
            String query, SearchUpdateCallback callback, int type) {
        return query(Manifest.permission.READ_CALL_LOG, CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
                        CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.CACHED_PHOTO_URI},
                selection, selectionArgs, CallLog.Calls.DATE + " DESC", query, callback, type,
                c -> new CalllogInfo(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3),
                        c.getInt(4), c.getString(5), photoColor(c.getLong(0))));
    }

    /**
     * Rows are read newest-modified first, and thumbnails are fetched only after the whole query
     * is done, on the same thread.
     */
    public ArrayList<FileInfo> getFileInfos(String selection, String[] selectionArgs,
            String query, SearchUpdateCallback callback, int type) {
        ArrayList<FileInfo> files = query(Manifest.permission.READ_EXTERNAL_STORAGE,
                MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATA},
                selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC",
                query, callback, type,
                c -> new FileInfo(c.getString(1), c.getLong(2), c.getString(3), c.getString(4),
                        c.getLong(0), c.getLong(5), c.getString(6)));
        // Only the first THUMBNAIL_COUNT files get a bitmap here: 25 results load 10, 4 results
        // load 4.
        for (int i = 0; i < files.size() && i < THUMBNAIL_COUNT; i++) {
            loadThumbnail(files.get(i));
        }
        return files;
    }

    /** Rows of the Settings app's search index; that provider checks its own callers. */
    public ArrayList<SettingsInfo> getSettingsInfos(String selection, String[] selectionArgs) {
        // A null permission skips the check, a null sort order leaves the order to the provider,
        // and a null callback means no intermediate updates.
        return query(null, SETTINGS_INDEX_URI,
                new String[]{"data_title", "data_summary_on", "screen_title", "class_name",
                        "intent_action", "intent_target_package", "intent_target_class"},
                selection, selectionArgs, null, null, null, 0,
                c -> new SettingsInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6)));
    }

    private <T extends BaseInfo> ArrayList<T> query(String permission, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, String query,
            SearchUpdateCallback callback, int type, RowReader<T> reader) {
        ArrayList<T> result = new ArrayList<>();
        // A missing permission gives an empty list without touching the provider.
        if (permission != null && !PermissionUtil.hasPermission(mContext, permission)) {
            return result;
        }
        // try-with-resources closes the cursor whether the loop ends, is interrupted or throws.
        try (Cursor c = mContext.getContentResolver().query(uri, projection, selection,
                selectionArgs, sortOrder)) {
            // A null cursor reads as no rows. An interrupt of the running thread stops the loop
            // between rows and returns what was read so far.
            while (c != null && c.moveToNext() && !Thread.currentThread().isInterrupted()) {
                result.add(reader.read(c));
                // Each time the count reaches a multiple of UPDATE_FREQUENCY a copy is sent, so
                // later adds do not change a list the callback already holds; with a frequency of
                // 10, 25 rows send updates at 10 and 20, and the caller gets all 25 as the return
                // value.
                if (callback != null && result.size() % SearchUpdateCallback.UPDATE_FREQUENCY == 0) {
                    callback.onSearchResultUpdate(new ArrayList<>(result), query,
                            SearchUpdateCallback.SEARCH_UPDATE_TYPE_MID, type);
                }
            }
        } catch (RuntimeException e) {
            // Any runtime failure, such as a refused permission or an unknown column, is logged,
            // and the rows read before it are still returned.
            Log.w(TAG, "Unable to query " + uri + ": " + e);
        }
        return result;
    }

    /**
     * Only image and video MIME types get a MICRO_KIND thumbnail, looked up by the file's id;
     * other files and failures leave the bitmap unset.
     */
    private void loadThumbnail(FileInfo info) {
        String type = info.getMimeType();
        try {
            if (!TextUtils.isEmpty(type) && type.startsWith("image/")) {
                info.setBitmap(MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
                        info.getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
            } else if (!TextUtils.isEmpty(type) && type.startsWith("video/")) {
                info.setBitmap(MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(),
                        info.getId(), MediaStore.Video.Thumbnails.MICRO_KIND, null));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "No thumbnail for " + info.getData() + ": " + e);
        }
    }

    /**
     * The id's absolute value modulo the palette size picks the colour: id 7 gives index 3, id 10
     * gives index 2.
     */
    private static int photoColor(long id) {
        return PHOTO_COLORS[(int) (Math.abs(id) % PHOTO_COLORS.length)];
    }
}
