/*
 * Stores and reads upload records in the SQLite table "upload" through the database handle taken
 * from SQLParaWrapper. insertUnique keeps one row per start_id by updating an existing row or
 * inserting a new one. Most list queries ask a private helper for a Cursor filtered by day,
 * start_id, upload_state or fail count, then pass it to getAllUpload, which copies each row into
 * an UploadModel and closes the cursor. Failures inside the try blocks are printed and not
 * rethrown, so callers get null, zero or an empty list instead of an exception.
 */
package tct.datahub.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import tct.datahub.sdk.db.SQLParaWrapper;
import tct.datahub.sdk.db.SQLStatement;
import tct.datahub.sdk.models.UploadModel;
import tct.datahub.sdk.utils.LogUtils;
import tct.datahub.sdk.utils.TimeUtils;

/**
 * Dao of Upload record.
 */
public class UploadDao implements IUploadDao {
	private static final String TAG = "UploadDao";
	/**
	 * Single handle used by every read and write here, taken from the wrapper once in the
	 * constructor.
	 */
	private SQLiteDatabase db;
	private SQLParaWrapper sqlParaWrapper;
	private Context mContext;

	/**
	 * The handle is read from sqlParaWrapper only here, so this DAO keeps the SQLiteDatabase it
	 * found at construction for its whole life.
	 */
	public UploadDao(Context context) {
		this.mContext = context;
		sqlParaWrapper = new SQLParaWrapper(context);
		db = sqlParaWrapper.sqLiteDatabase;
	}

	@Override
	public List<UploadModel> queryUpload() {
		// getAllUpload closes the cursor it reads, so the log line and the return line each open
		// their own cursor and the query runs twice.
		LogUtils.d(TAG, "queryUpload " + getAllUpload(getAllUploadCursor()).toString());
		return getAllUpload(getAllUploadCursor());
	}

	@Override
	public List<UploadModel> queryUploadByDay(String day) {
		// A null or empty day makes the helper return a null cursor, which getAllUpload turns into
		// an empty list.
		LogUtils.d(TAG, "queryUploadByDay " + getAllUpload(getUploadCursorByDay(day)).toString());
		return getAllUpload(getUploadCursorByDay(day));
	}

	@Override
	public List<UploadModel> queryFailedUpload() {
		LogUtils.d(TAG, "queryFailedUpload " + getAllUpload(getFailedUploadCursor()).toString());
		return getAllUpload(getFailedUploadCursor());
	}

	@Override
	public List<UploadModel> queryFailedUploadByDate(String startDate,
			String endDate) {
		LogUtils.d(
				TAG,
				"queryFailedUploadByDate "
						+ getAllUpload(
								getFailedUploadByDateCursor(startDate, endDate))
								.toString());
		return getAllUpload(getFailedUploadByDateCursor(startDate, endDate));
	}

	@Override
	public List<UploadModel> queryNeedToUploadByDateAndFailTimes(
			String startDate, String endDate, int failTimes) {
		LogUtils.d(
				TAG,
				"queryNeedToUploadByDateAndFailTimes "
						+ getAllUpload(
								getNeedToUploadByDateAndFailTimesCursor(startDate,
										endDate, failTimes)).toString());
		// A failTimes of zero or less, or a missing date, gives a null cursor and therefore an
		// empty list.
		return getAllUpload(getNeedToUploadByDateAndFailTimesCursor(startDate,
				endDate, failTimes));
	}

	@Override
	public List<UploadModel> queryLatestUpload() {
		// The rows come from the raw SQL held in SQLStatement.GetLatestUpload, read with the same
		// column mapping as the other queries.
		LogUtils.d(TAG, "queryLatestUpload " + getAllUpload(getLatestUploadCursor()).toString());
		return getAllUpload(getLatestUploadCursor());
	}

	@Override
	public List<UploadModel> querySuccessUpload() {
		LogUtils.d(TAG, "querySuccessUpload " + getAllUpload(getSuccessUploadCursor()).toString());
		return getAllUpload(getSuccessUploadCursor());
	}

	@Override
	public List<UploadModel> querySuccessUploadByDate(String startDate,
			String endDate) {
		LogUtils.d(
				TAG,
				"querySuccessUploadByDate "
						+ getAllUpload(
								getSuccessUploadCursorByDate(startDate, endDate))
								.toString());
		return getAllUpload(getSuccessUploadCursorByDate(startDate, endDate));
	}

	@Override
	public List<UploadModel> queryUploadByStartId(long startId) {
		Cursor cursor = null;
		// A negative id returns null here, while the other list queries return an empty list when
		// they cannot query.
		if (startId < 0) {
			LogUtils.d(TAG, "queryUploadByStartId ,startId can't be less than zero !");
			return null;
		}

		try {
			cursor = db.query("upload", null, "start_id=? "
					, new String[] { startId + "" }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the query threw, cursor is still null and getAllUpload returns an empty list rather
		// than null.
		List<UploadModel> result = getAllUpload(cursor);
		LogUtils.d(TAG, "queryUploadByStartId " + result.toString());
		return result;
	}

	@Override
	public int queryTaskFlagByStartId(long startId) {
		// Zero is returned when startId is negative, when no row matches or when the query fails.
		// With several matching rows the loop keeps the upload_flag of the last row visited.
		int task_flag = 0;
		if (startId < 0) {
			LogUtils.d(TAG, "queryTaskFlagByStartId ,startId can't be less than zero !");
			return 0;
		}

		try {
			Cursor cursor = db.query("upload", null, "start_id=? ",
					new String[] { startId + "" }, null, null, null);
			if (cursor != null) {
				// On an empty cursor moveToFirst leaves the position after the last row, so the
				// loop body never runs and the value stays 0.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					task_flag = cursor.getInt(cursor
							.getColumnIndex("upload_flag"));
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtils.d(TAG, "queryTaskFlagByStartId " + task_flag + "");
		return task_flag;
	}

	@Override
	public int queryUploadFlagByDate(String date) {
		// Returns 0 for a missing date, no matching row or a failed query. If several rows share
		// the day, the last row visited decides the result.
		int uploadFlag = 0;
		if (date != null && date != "") {
			try {
				Cursor cursor = db.query("upload",
						new String[] { "upload_flag" },
						"day=?", new String[] { date }, null,
						null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						uploadFlag = cursor.getInt(cursor
								.getColumnIndex("upload_flag"));
						cursor.moveToNext();
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtils.d(TAG, "queryUploadFlagByDate " + uploadFlag + "");
			return uploadFlag;
		} else {
			LogUtils.d(TAG, "queryUploadFlagByDate, date can't be empty!");
			return 0;
		}
	}

	@Override
	public int queryUploadProcessByDate(String date) {
		// Reads split_process, which insertUploadRecordByStartId fills with uploadedCount; the
		// same zero and last-row rules as queryUploadFlagByDate apply.
		int processValue = 0;
		if (date != null && date != "") {
			try {
				Cursor cursor = db.query("upload",
						new String[] { "split_process" },
						"day=?", new String[] { date }, null,
						null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						processValue = cursor.getInt(cursor
								.getColumnIndex("split_process"));
						cursor.moveToNext();
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtils.d(TAG, "queryUploadProcessByDate " + processValue + "");
			return processValue;
		} else {
			LogUtils.d(TAG, "queryUploadProcessByDate, date can't be empty!");
			return 0;
		}
	}

	@Override
	public List<UploadModel> getAllUpload(Cursor cursor) {
		// The list is created before the null check, so a null cursor yields an empty list and
		// never null.
		List<UploadModel> uploadModelList = new ArrayList<UploadModel>();
		uploadModelList.clear();
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					UploadModel uploadModel = new UploadModel();
					// Columns are looked up by name, so the cursor must carry all eight of them;
					// the db.query helpers here pass a null column list, which selects every
					// column.
					uploadModel
							.set_id(cursor.getLong(cursor
									.getColumnIndex("_id")));
					uploadModel
							.setStart_id(cursor.getLong(cursor
									.getColumnIndex("start_id")));
					uploadModel
							.setDay(cursor.getString(cursor
									.getColumnIndex("day")));
					uploadModel.setUpload_state(cursor
							.getString(cursor
									.getColumnIndex("upload_state")));
					uploadModel
							.setUpload_fail_times(cursor.getInt(cursor
									.getColumnIndex("upload_fail_times")));
					uploadModel.setLast_upload_time(cursor.getString(cursor
							.getColumnIndex("last_upload_time")));
					uploadModel.setSplit_process(cursor.getInt(cursor
							.getColumnIndex("split_process")));
					uploadModel.setUpload_flag(cursor.getInt(cursor
							.getColumnIndex("upload_flag")));
					uploadModelList.add(uploadModel);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed even after an exception, so a caller must not use it again
				// once it has been passed in; rows read before the exception stay in the list.
				cursor.close();
			}
		}
		return uploadModelList;
	}

	private Cursor getAllUploadCursor() {
		Cursor cursor = null;
		try {
			// No selection and no limit: every row, highest _id first.
			cursor = db.query("upload", null, null,
					null, null, null, "_id DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	private Cursor getUploadCursorByDay(String day) {
		Cursor cursor = null;
		// A missing day skips the query and returns null, which callers treat as no rows.
		if (day != null && day != "") {
			try {
				cursor = db.query("upload", null,
						"day=?", new String[] { day }, null,
						null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtils.d(TAG, "getUploadCursorByDay , day can't be empty!");
		}
		return cursor;
	}

	private Cursor getLatestUploadCursor() {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(SQLStatement.GetLatestUpload, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	private Cursor getSuccessUploadCursor() {
		Cursor cursor = null;
		try {
			// Exact match on "success", the state insertUploadRecordByStartId writes when
			// isSuccess is true; highest _id first.
			cursor = db.query("upload", null,
					"upload_state=?",
					new String[] { "success" }, null,
					null, "_id DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	private Cursor getSuccessUploadCursorByDate(String startDate, String endDate) {
		if (startDate != null && startDate != ""
				&& endDate != null && endDate != "") {
			try {
				// Both date bounds are inclusive and rows come back ordered by day descending; any
				// failure returns null, which reads as no rows.
				return db.query("upload", null,
						"day>=? and day<=? and upload_state=?",
						new String[] { startDate, endDate,
							"success" }, null, null,
						"day DESC");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			LogUtils.d(TAG, "getSuccessUploadCursorByDate ,date can't be empty!");
			return null;
		}
	}

	private Cursor getFailedUploadCursor() {
		Cursor cursor = null;
		try {
			// LIKE with %fail% matches any state containing fail, such as the "failed" written by
			// insertUploadRecordByStartId; SQLite LIKE ignores ASCII case by default, so "FAILED"
			// matches too.
			cursor = db.query("upload", null,
					"upload_state like?",
					new String[] { "%fail%" },
					null, null, "_id DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	private Cursor getFailedUploadByDateCursor(String startDate, String endDate) {
		if (startDate != null && startDate != ""
				&& endDate != null && endDate != "") {
			try {
				return db.query("upload", null,
						"day>=? and day<=? and upload_state like?",
						new String[] { startDate, endDate,
							"%fail%" },
						null, null, "day DESC");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			LogUtils.d(TAG, "getFailedUploadByDateCursor, date can't be empty!");
			return null;
		}
	}

	private Cursor getNeedToUploadByDateAndFailTimesCursor(String startDate,
			String endDate, int failTimes) {
		// The fail limit is checked before the dates, so a non-positive limit returns null even
		// when the dates are valid.
		if (failTimes <= 0) {
			LogUtils.d(TAG, "getNeedToUploadByDateAndFailTimesCursor ,failTimes can't less or equals zero!");
			return null;
		}
		if (startDate != null && startDate != ""
				&& endDate != null && endDate != "") {
			// SQL AND binds tighter than OR, so a row qualifies through either group. With
			// failTimes 3, a "failed" row with 2 failures in range matches, a "not-upload" row in
			// range matches whatever its count, and a "failed" row with 4 or 0 failures does not.
			try {
				// failed records within the retry limit, or records never uploaded, in the date range
				return db.query(
						"upload",
						null,
						"upload_fail_times>? and upload_fail_times<=? and upload_state like? and day>=? and day<=?"
								+ " or upload_state=? and day>=? and day<=?",
						new String[] { "0", failTimes + "",
								"%fail%",
								startDate, endDate,
								"not-upload", startDate,
								endDate }, null, null, "_id DESC");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			LogUtils.d(TAG, "getNeedToUploadByDateAndFailTimesCursor ,date can't be empty!");
			return null;
		}
	}

	@Override
	public void insertUploadRecordByStartId(long startId, int flag,
			int uploadedCount, boolean isSuccess) {
		try {
			// Both the time and the day are taken at call time, so a record written just after
			// midnight lands on the new day.
			String lastUploadTime = TimeUtils.getCurrentSecond();
			String upload_state = isSuccess ? "success" : "failed";
			// The failure count is always stored as 0, uploadedCount goes into split_process and
			// flag into upload_flag. If start_id already exists, the whole row, day included, is
			// overwritten.
			insertUnique(TimeUtils.getCurrentDay(), startId, upload_state, 0,
					lastUploadTime, uploadedCount, flag);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts the given ContentValues as they are, without the null-to-empty replacement done by
	 * the overload below.
	 */
	private void insertUpload(ContentValues values) {
		try {
			db.insert("upload", null, values);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	private void insertUpload(String day, long startId, String upload_state,
			int upload_fail_times, String last_upload_time, int split_process,
			int upload_flag) {

		String day_value;
		String upload_state_value;
		String last_upload_time_value;

		// Null strings are stored as empty text, so getString on these columns returns "" rather
		// than null for rows written here.
		if (day == null) {
			day_value = "";
		} else {
			day_value = day;
		}

		if (upload_state == null) {
			upload_state_value = "";
		} else {
			upload_state_value = upload_state;
		}

		if (last_upload_time == null) {
			last_upload_time_value = "";
		} else {
			last_upload_time_value = last_upload_time;
		}

		ContentValues values = new ContentValues();
		values.put("day", day_value);
		values.put("start_id", startId);
		values.put("upload_state", upload_state_value);
		values.put("upload_fail_times", upload_fail_times);
		values.put("last_upload_time", last_upload_time_value);
		values.put("split_process", split_process);
		values.put("upload_flag", upload_flag);
		try {
			LogUtils.d(TAG, "insertUpload,insert values:" + values);
			db.insert("upload", null, values);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void insertUnique(String day, long startId, String upload_state,
			int upload_fail_times, String last_upload_time, int split_process,
			int upload_flag) {
		// A negative id is rejected before any read or write.
		if (startId < 0) {
			LogUtils.d(TAG, "insertUpload, start_id can't be less than zero !");
			return;
		}

		// This query sits outside any try block, so a SQLiteException here reaches the caller,
		// unlike the write that follows.
		Cursor cursor = db.query("upload", null,
				"start_id=? ", new String[] { startId + "" }, null, null, null);
		// The cursor is only needed for its row count and is closed before the write starts.
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		if (exists) {
			LogUtils.d(TAG, "start_id " + startId
					+ " already exists,update this record!");
			// The update rewrites every row with this start_id, so the table keeps one logical
			// record per id.
			updateUpload(day, startId, upload_state, upload_fail_times,
					last_upload_time, split_process, upload_flag);
		} else {
			insertUpload(day, startId, upload_state, upload_fail_times,
					last_upload_time, split_process, upload_flag);
		}
	}

	/**
	 * With a null where clause this writes the values into every row of the table.
	 */
	private void updateUpload(ContentValues values) {
		try {
			db.update("upload", values, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateUpload(String day, long startId, String upload_state,
			int upload_fail_times, String last_upload_time, int split_process,
			int upload_flag) {

		String day_value;
		String upload_state_value;
		String last_upload_time_value;

		// Same null-to-empty rule as insertUpload, so inserted and updated rows look alike to
		// readers.
		if (day == null) {
			day_value = "";
		} else {
			day_value = day;
		}

		if (upload_state == null) {
			upload_state_value = "";
		} else {
			upload_state_value = upload_state;
		}

		if (last_upload_time == null) {
			last_upload_time_value = "";
		} else {
			last_upload_time_value = last_upload_time;
		}

		ContentValues values = new ContentValues();
		values.put("day", day_value);
		// start_id is written back with the value it is matched by, so the key of the row stays
		// the same.
		values.put("start_id", startId);
		values.put("upload_state", upload_state_value);
		values.put("upload_fail_times", upload_fail_times);
		values.put("last_upload_time", last_upload_time_value);
		values.put("split_process", split_process);
		values.put("upload_flag", upload_flag);
		try {
			LogUtils.d(TAG, "updateUpload,update values:" + values);
			// Matches every row with this start_id; when none match nothing changes and no error
			// is raised.
			db.update("upload", values, "start_id=? ",
					new String[] { startId + "" });
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	private void deleteUpload() {
		try {
			// A null where clause removes every row of the table.
			db.delete("upload", null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	private void deleteUploadByDay(String date) {
		if (date != null && date != "") {
			try {
				// The cursor is opened only to count matches first, so the log can tell an empty
				// day apart from a real delete.
				Cursor cursor = getUploadCursorByDay(date);

				if (cursor != null && cursor.getCount() > 0) {
					int result = db.delete("upload",
							"day=?", new String[] { date });
					if (result != -1) {
						LogUtils.d(TAG, "deleteUploadByDay success! delete date:"
								+ date);
					} else {
						LogUtils.d(TAG, "deleteUploadByDay failed! delete date:"
								+ date);
					}
				} else {
					LogUtils.d(TAG, "no Upload record found of date " + date + ", can not delete!");
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		} else {
			LogUtils.d(TAG, "deleteUploadByDay , date can't be empty!");
		}
	}

	@Override
	public void deleteUploadById(long startId, long endId) {
		// Negative bounds or a start above the end are rejected without touching the table.
		if (startId < 0 || endId < 0 || startId > endId) {
			LogUtils.d(TAG, "deleteUploadById ,startId or endId can't be less than zero or endId can't less than startId!");
			return;
		} else {
			try {
				// The range is half-open: startId 5 and endId 8 select and delete ids 5, 6 and 7,
				// and equal bounds match nothing, which logs that no record was found.
				Cursor cursor = db.query("upload",
						null, "_id>=? and _id<? ", new String[] {
							startId + "", endId + "" }, null, null,
						"_id DESC");
				if (cursor != null && cursor.getCount() > 0) {
					int result = db.delete("upload",
							"_id>=? and _id<? ", new String[] {
								startId + "", endId + "" });
					if (result != -1) {
						LogUtils.d(TAG, "deleteUploadById success! delete startId:"
								+ startId + ",endId:" + endId);
					} else {
						LogUtils.d(TAG, "deleteUploadById failed! delete startId:"
								+ startId + ",endId:" + endId);
					}
				} else {
					LogUtils.d(TAG, "no Upload record found between startId "
							+ startId + " and endId " + endId
							+ ", can not delete!");
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void insertUploadRecordByStartId(long startId, int flag,
			int uploadedCount, boolean isSuccess, String customName) {
	}

	/**
	 * customName is ignored; the call goes to the seven-argument insertUnique unchanged.
	 */
	@Override
	public void insertUnique(String day, long startId, String upload_state,
			int upload_fail_times, String last_upload_time, int split_process,
			int upload_flag, String customName) {
		insertUnique(day, startId, upload_state, upload_fail_times, last_upload_time,
				split_process, upload_flag);
	}

	@Override
	public void updateUpload(String day, long startId, String upload_state,
			int upload_fail_times, String last_upload_time, int split_process,
			int upload_flag, String customName) {
	}

	private void insertUpload(String day, long startId, String upload_state,
			int upload_fail_times, String last_upload_time, int split_process,
			int upload_flag, String customName) {
	}
}
