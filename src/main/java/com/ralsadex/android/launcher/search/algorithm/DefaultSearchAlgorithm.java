/*
 * Searches several sources for a typed query on a pool of worker threads and hands each source's
 * list to a UI callback on the handler's thread. doSearch records the query in currentQuery,
 * cancels the previous batch of futures and submits one task per source. Each task runs a
 * get...MatchResult method and posts its list through mResultHandler, where the list is dropped
 * once a newer query has replaced currentQuery. Contacts, messages, calendar, call log, files and
 * settings are filtered through QueryHelper with LIKE clauses built from the escaped query. Apps
 * are matched in memory against AppDataTransfer's list with a collator-based StringMatcher or with
 * locale name lookup keys. For the non-settings sources this object is passed to QueryHelper as a
 * SearchUpdateCallback, so later lists arrive through onSearchResultUpdate and are filtered the
 * same way.
 */
package com.ralsadex.android.launcher.search.algorithm;

import android.content.Context;
import android.os.Handler;

import com.ralsadex.android.launcher.search.BuildConfig;
import com.ralsadex.android.launcher.search.SearchBarController;
import com.ralsadex.android.launcher.search.app.AppDataTransfer;
import com.ralsadex.android.launcher.search.app.AppInfo;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.calendar.CalendarInfo;
import com.ralsadex.android.launcher.search.calllog.CalllogInfo;
import com.ralsadex.android.launcher.search.contact.ContactInfo;
import com.ralsadex.android.launcher.search.file.FileInfo;
import com.ralsadex.android.launcher.search.mms.MessageInfo;
import com.ralsadex.android.launcher.search.settings.SettingsInfo;
import com.ralsadex.android.launcher.search.util.Utilities;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs one background query per search source and posts each result list back through
 * mResultHandler. A result is shown only if hideResult is false and its query still equals
 * currentQuery.
 */
public class DefaultSearchAlgorithm implements SearchAlgorithm,SearchUpdateCallback {

	private static final boolean USE_LEVENSHTEIN_ALGORITHM = false;
	private static final boolean USE_RAW_MTACH = true;
	/**
	 * Static, so app matching is serialized across every instance. Matching writes a weight into
	 * shared AppInfo objects and then sorts by that weight, and the lock keeps another search from
	 * overwriting weights in between.
	 */
	private static final Object sAppMatchLock = new Object();
	/**
	 * Compared with LocaleUtils' current language to pick the name-key matching path in
	 * getAppMatchResult.
	 */
	private static String CHINESE_LANGUAGE = Locale.CHINESE.getLanguage()
			.toLowerCase();
	private Context mContext;
	/**
	 * One pool thread per source: the seven onSearchResult ids 0 to 6 used below.
	 */
	private final int SEARCH_TYPE_COUNT = 7;
	private ThreadPoolExecutor mSearchThreadPool;
	/**
	 * Futures of the most recent batch. Both cancel and doSearch cancel and clear them. The
	 * per-source do...Search methods append to the list without clearing it.
	 */
	private ArrayList<Future> mFutures = new ArrayList<Future>();
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so every posted
	 * result, and the currentQuery and hideResult checks, run on that thread.
	 */
	final Handler mResultHandler;
	private QueryHelper mQueryHelper;
	private LocaleUtils mLocaleUtils;
	
	/**
	 * Written by doSearch on the caller's thread and read in posted runnables. Stale results are
	 * detected by String.equals against it, so a repeated identical query still lets an older
	 * batch's results through.
	 */
	String currentQuery;
	boolean hideResult = false;

	private SearchBarController.Callbacks mCallback;

	public DefaultSearchAlgorithm(Context context) {
		this.mContext = context;
		mResultHandler = new Handler();
		mLocaleUtils = new LocaleUtils();
		
		// Core and maximum size are both seven, with a queue of 128. When the queue is full,
		// DiscardOldestPolicy drops the oldest waiting task instead of throwing, so a burst of
		// queries sheds the stalest work.
		mSearchThreadPool = new ThreadPoolExecutor(SEARCH_TYPE_COUNT,
				SEARCH_TYPE_COUNT, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(128),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		// Lets even core threads exit after 30 idle seconds, so an idle search holds no threads.
		mSearchThreadPool.allowCoreThreadTimeOut(true);
		mQueryHelper = new QueryHelper(mContext);
	}
	
	/**
	 * While true, every posted result is discarded at delivery. The background queries still run
	 * to completion.
	 */
	public void setHideResult(boolean hideResult) {
		this.hideResult = hideResult;
	}

	@Override
	public void cancel(boolean interrupt) {
		// With interrupt false this method does nothing.
		if (interrupt) {
			// A null token removes every pending post, so results that have already been computed
			// but not delivered are dropped too. Only then are the running tasks interrupted.
			mResultHandler.removeCallbacksAndMessages(null);
			for (int i = 0; i < mFutures.size(); i++) {
				Future future = mFutures.get(i);
				if (future != null) {
					future.cancel(true);
				}
			}
			mFutures.clear();
		}
	}

	@Override
	public void doSearch(final String queryString, final SearchBarController.Callbacks callback, int searchType) {
		// Set before any task is submitted, so results posted by an earlier query fail the equals
		// check from this point on.
		currentQuery = queryString;
		mCallback = callback;
		callback.setLastSearchQuery(queryString);
		callback.hideSuggestApp();
		callback.hideHistory();
		// Unlike cancel, this leaves already-posted results in the handler queue. They are
		// filtered by currentQuery instead.
		for (int i = 0; i < mFutures.size(); i++) {
			Future future = mFutures.get(i);
			if (future != null) {
				future.cancel(true);
			}
		}
		mFutures.clear();
		// The last argument of onSearchResult identifies the source: 0 apps, 1 contacts, 2
		// messages, 3 calendar, 4 call log, 5 files, 6 settings.
		Future<?> future0 = mSearchThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				// May be null when the app list has not been loaded yet. That null is still passed
				// to the callback.
				final ArrayList<AppInfo> apps = getAppMatchResult(queryString);
				mResultHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!hideResult
								&& queryString.equals(currentQuery)) {
							// Uses the callback captured for this call, not mCallback.
							callback.onSearchResult(queryString, apps, 2, 0);
						}
					}
				});
			}
		});
		mFutures.add(future0);

		Future<?> future3 = mSearchThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				final ArrayList<CalendarInfo> calendarInfos = getCalendarMatchResult(
						queryString, 3);
				mResultHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!hideResult
								&& queryString.equals(currentQuery)) {
							callback.onSearchResult(queryString, calendarInfos,
									2, 3);
						}
					}
				});
			}
		});
		mFutures.add(future3);
		
		Future<?> futureFile = mSearchThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				final ArrayList<FileInfo> fileInfos = getFileMatchResult(
						queryString, 5);
				mResultHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!hideResult
								&& queryString.equals(currentQuery)) {
							callback.onSearchResult(queryString, fileInfos,
									2, 5);
						}
					}
				});
			}
		});
		mFutures.add(futureFile);
		// When the build-config flag is true, only the app, calendar and file searches are
		// submitted.
		if (!BuildConfig.IS_GOOGLE_PLAY_FLAVOR) {
			Future<?> future1 = mSearchThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					final ArrayList<ContactInfo> contacts = getContactMatchResult(
							queryString, 1);
					mResultHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!hideResult
									&& queryString.equals(currentQuery)) {
								callback.onSearchResult(queryString, contacts,
										2, 1);
							}
						}
					});
				}
			});
			mFutures.add(future1);

			Future<?> future2 = mSearchThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					final ArrayList<MessageInfo> messages = getMmsMatchResult(
							queryString, 2);
					mResultHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!hideResult
									&& queryString.equals(currentQuery)) {
								callback.onSearchResult(queryString, messages,
										2, 2);
							}
						}
					});
				}
			});
			mFutures.add(future2);

			Future<?> future4 = mSearchThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					final ArrayList<CalllogInfo> calllogInfos = getCalllogMatchResult(
							queryString, 4);
					mResultHandler.post(new Runnable() {
						@Override
						public void run() {
							// Same test as the other sources, written as an early return.
							if (hideResult || !queryString.equals(currentQuery)) {
								return;
							}
							callback.onSearchResult(queryString, calllogInfos,
									2, 4);
						}
					});
				}
			});
			mFutures.add(future4);

			Future<?> futureSetting = mSearchThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					final ArrayList<SettingsInfo> settingInfos = getSettingsMatchResult(queryString);
					mResultHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!hideResult
									&& queryString.equals(currentQuery)) {
								callback.onSearchResult(queryString, settingInfos,
										2, 6);
							}
						}
					});
				}
			});
			mFutures.add(futureSetting);
		}

	}

	/**
	 * Lists that QueryHelper delivers later are posted here with their own match and search types.
	 * mCallback is set only by doSearch, so doSearch must have run before any update arrives.
	 */
	@Override
	public void onSearchResultUpdate(final ArrayList<? extends BaseInfo> result,
			final String queryString, final int matchType, final int searchType) {
		mResultHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!hideResult
						&& queryString.equals(currentQuery)) {
					mCallback.onSearchResult(queryString, result, matchType,
							searchType);
				}
			}
		});
	}

	/**
	 * Neither cancels earlier futures nor updates currentQuery. Its result is shown only if
	 * queryString equals the query most recently passed to doSearch.
	 */
	@Override
	public void doAppSearch(final String queryString, final SearchBarController.Callbacks callback, int searchType) {
		Future<?> future0 = mSearchThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				final ArrayList<AppInfo> apps = getAppMatchResult(queryString);
				mResultHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!hideResult
								&& queryString.equals(currentQuery)) {
							callback.onSearchResult(queryString, apps, 2, 0);
						}
					}
				});
			}
		});
		mFutures.add(future0);
	}

	@Override
	public void doContactSearch(final String queryString, final SearchBarController.Callbacks callback, int searchType) {
		Future<?> future1 = mSearchThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ContactInfo> contacts = getContactMatchResult(
						queryString, 1);
				mResultHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!hideResult
								&& queryString.equals(currentQuery)) {
							callback.onSearchResult(queryString, contacts,
									2, 1);
						}
					}
				});
			}
		});
		mFutures.add(future1);
	}

	@Override
	public void doCalllogSearch(final String queryString, final SearchBarController.Callbacks callback, int searchType) {
		Future<?> future4 = mSearchThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				final ArrayList<CalllogInfo> calllogInfos = getCalllogMatchResult(
						queryString, 4);
				mResultHandler.post(new Runnable() {
					@Override
					public void run() {
						if (hideResult || !queryString.equals(currentQuery)) {
							return;
						}
						callback.onSearchResult(queryString, calllogInfos,
								2, 4);
					}
				});
			}
		});
		mFutures.add(future4);
	}
	
	@Override
	public void doSettingsSearch(final String queryString, final SearchBarController.Callbacks callback, int searchType) {
		Future<?> future = mSearchThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				final ArrayList<SettingsInfo> settingsInfos = getSettingsMatchResult(queryString);
				mResultHandler.post(new Runnable() {
					@Override
					public void run() {
						if (hideResult || !queryString.equals(currentQuery)) {
							return;
						}
						callback.onSearchResult(queryString, settingsInfos,
								2, 6);
					}
				});
			}
		});
		mFutures.add(future);
	}
	
	@Override
	public void doFilesSearch(final String queryString, final SearchBarController.Callbacks callback, int searchType) {
		Future<?> future = mSearchThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				final ArrayList<FileInfo> fileInfos = getFileMatchResult(
						queryString, 5);
				mResultHandler.post(new Runnable() {
					@Override
					public void run() {
						if (hideResult || !queryString.equals(currentQuery)) {
							return;
						}
						callback.onSearchResult(queryString, fileInfos,
								2, 5);
					}
				});
			}
		});
		mFutures.add(future);
	}

	/**
	 * The second pattern keeps the escaped query unchanged and is matched against
	 * UPPER(display_name). The raw queryString and this object are also passed through to
	 * QueryHelper.
	 */
	final ArrayList<ContactInfo> getContactMatchResult(String queryString,
			int matchType) {
		String escapedQuery = Utilities.escapeSqlite(queryString);
		// Normally already set by the constructor. This check recreates it if it is null.
		if (mQueryHelper == null) {
			mQueryHelper = new QueryHelper(mContext);
		}

		// For the query "555-12" the arguments are "%55512%" for the number clause and "%555-12%"
		// for the name clause. Both clauses declare '/' as the LIKE escape character, which the
		// escaping of the query has to agree with.
		String[] selectionArgs = new String[] {
				"%" + escapedQuery.replace("-", "").replace(" ", "") + "%",
				"%" + escapedQuery + "%" };
		// Dashes and spaces are stripped from the stored number and from the query before
		// matching, so "5551234" and "555 1234" find "555-1234".
		return mQueryHelper.getContactInfos(
				"REPLACE(REPLACE(data1,'-',''),' ','') LIKE ? escape '/' OR UPPER(display_name) LIKE ? escape '/'",
				selectionArgs, queryString, this, matchType);
	}

	/**
	 * Same two-pattern scheme as contacts: the number in address with dashes and spaces stripped,
	 * and the text in body.
	 */
	final ArrayList<MessageInfo> getMmsMatchResult(String queryString,
			int matchType) {
		String escapedQuery = Utilities.escapeSqlite(queryString);
		if (mQueryHelper == null) {
			mQueryHelper = new QueryHelper(mContext);
		}

		String[] selectionArgs = new String[] {
				"%" + escapedQuery.replace("-", "").replace(" ", "") + "%",
				"%" + escapedQuery + "%" };
		return mQueryHelper.getMmsInfos(
				"REPLACE(REPLACE(address,'-',''),' ','') LIKE ? escape '/' OR UPPER(body) LIKE ? escape '/'",
				selectionArgs, queryString, this, matchType);
	}

	/**
	 * Here the stripped pattern is matched against title. The query "team meeting" becomes
	 * "%teammeeting%", which matches a title "Team-Meeting" once its dash is removed; description
	 * gets the unstripped pattern.
	 */
	final ArrayList<CalendarInfo> getCalendarMatchResult(String queryString,
			int matchType) {
		String escapedQuery = Utilities.escapeSqlite(queryString);
		if (mQueryHelper == null) {
			mQueryHelper = new QueryHelper(mContext);
		}

		String[] selectionArgs = new String[] {
				"%" + escapedQuery.replace("-", "").replace(" ", "") + "%",
				"%" + escapedQuery + "%" };
		return mQueryHelper.getCalendarInfos(
				"REPLACE(REPLACE(title,'-',''),' ','') LIKE ? escape '/' OR UPPER(description) LIKE ? escape '/'",
				selectionArgs, queryString, this, matchType);
	}

	/**
	 * Stripped pattern against number, unstripped pattern against name.
	 */
	final ArrayList<CalllogInfo> getCalllogMatchResult(String queryString,
			int matchType) {
		String escapedQuery = Utilities.escapeSqlite(queryString);
		if (mQueryHelper == null) {
			mQueryHelper = new QueryHelper(mContext);
		}

		String[] selectionArgs = new String[] {
				"%" + escapedQuery.replace("-", "").replace(" ", "") + "%",
				"%" + escapedQuery + "%" };
		return mQueryHelper.getCallInfos(
				"REPLACE(REPLACE(number,'-',''),' ','') LIKE ? escape '/' OR UPPER(name) LIKE ? escape '/'",
				selectionArgs, queryString, this, matchType);
	}

	/**
	 * Treats the two presentation MIME types as aliases: either one expands to a list of both, so
	 * a search by one extension also finds files of the other type. Any other type, including
	 * null, gives a one-element list.
	 */
	private ArrayList<String> getAlaisMime(String mimeType) {
		ArrayList<String> alaisMimes = new ArrayList<String>();
		if ("application/vnd.openxmlformats-officedocument.presentationml.presentation"
				.equals(mimeType)
				|| "application/vnd.ms-powerpoint".equals(mimeType)) {
			alaisMimes
					.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
			alaisMimes.add("application/vnd.ms-powerpoint");
		} else {
			alaisMimes.add(mimeType);
		}
		return alaisMimes;
	}

	final ArrayList<FileInfo> getFileMatchResult(String queryString,
			int matchType) {
		String escapedQuery = Utilities.escapeSqlite(queryString);
		if (mQueryHelper == null) {
			mQueryHelper = new QueryHelper(mContext);
		}

		String mimeType = null;
		// A leading dot is dropped before the extension lookup, so ".pdf" and "pdf" resolve the
		// same MIME type. The test is on queryString but the substring is taken from escapedQuery.
		if (queryString.startsWith(".")) {
			mimeType = Utilities.getMimeTypeFromExtension(escapedQuery
					.substring(1));
		} else {
			mimeType = Utilities.getMimeTypeFromExtension(escapedQuery);
		}
		String[] selectionArgs = new String[] { "%" + escapedQuery + "%" };

		ArrayList<FileInfo> fileInfos = mQueryHelper.getFileInfos(
				"UPPER(title) LIKE ? escape '/'", selectionArgs, queryString, this,
				matchType);

		// Runs one extra query per alias MIME type and appends its rows after the title matches.
		// No de-duplication is done, so a file matching both its title and its MIME type appears
		// once per matching query.
		if (mimeType != null) {
			ArrayList<String> alaisMimeTypes = getAlaisMime(mimeType);
			for (int i = 0; i < alaisMimeTypes.size(); i++) {
				String currentMime = alaisMimeTypes.get(i);
				String[] selectionArgs1 = new String[] { "%" + Utilities.escapeSqlite(currentMime) + "%" };
				ArrayList<FileInfo> fileInfosTmp = mQueryHelper.getFileInfos(
						"UPPER(mime_type) LIKE ? escape '/'",
						selectionArgs1, queryString, this, matchType);
				fileInfos.addAll(fileInfosTmp);
			}
		}

		return fileInfos;
	}
	
	/**
	 * Settings results are returned directly. No update callback is passed to QueryHelper here.
	 */
	final ArrayList<SettingsInfo> getSettingsMatchResult(String queryString) {
		String escapedQuery = Utilities.escapeSqlite(queryString);
		if (mQueryHelper == null) {
			mQueryHelper = new QueryHelper(mContext);
		}

		// One identical pattern for each of the five columns in the OR clause. Rows are kept only
		// if enabled = 1.
		String[] selectionArgs = new String[] {
				"%" + escapedQuery + "%", "%" + escapedQuery + "%", "%" + escapedQuery + "%",
				"%" + escapedQuery + "%", "%" + escapedQuery + "%"};
		return mQueryHelper.getSettingsInfos(
				"(UPPER(data_title) LIKE ? escape '/' OR UPPER(data_summary_on) LIKE ? escape '/' OR UPPER(data_summary_off) LIKE ? escape '/' OR UPPER(data_entries) LIKE ? escape '/' OR UPPER(data_keywords) LIKE ? escape '/') AND enabled = 1",
				selectionArgs);
	}

	final ArrayList<AppInfo> getAppMatchResult(String queryString) {
		// A null result, not an empty list, signals that the app list has not been loaded.
		if (AppDataTransfer.getInstance().getApps() == null) {
			return null;
		}
		// The query is lowercased once here. Each title is lowercased at comparison time.
		queryString = queryString.toLowerCase();
		ArrayList<AppInfo> result = new ArrayList<AppInfo>();
		StringMatcher matcher = StringMatcher.getInstance();
		LevenshteinMatcher levenshteinMatcher = LevenshteinMatcher.getInstance();
		final ArrayList<AppInfo> allAppsList = AppDataTransfer.getInstance().getApps();
		synchronized (sAppMatchLock) {

		if (CHINESE_LANGUAGE.equals(mLocaleUtils.getmLanguage())) {

			// Name style 0 is adjusted by LocaleUtils. It chooses which lookup keys matchesCN
			// iterates for each title.
			final int nameStyle = mLocaleUtils.getAdjustedFullNameStyle(0);

			for (AppInfo info : allAppsList) {
				int weight = matchesCN(info.title.toLowerCase(), queryString,
						nameStyle, matcher, levenshteinMatcher, false);
				if (weight != AppInfo.WEIGHT_NOT_MATCH) {
					info.setMatchWeight(weight);
					result.add(info);
				}
			}
		} else {
			for (AppInfo info : allAppsList) {
				int weight = matches(info.title.toLowerCase(), queryString,
						matcher, levenshteinMatcher, false);
				if (weight != AppInfo.WEIGHT_NOT_MATCH) {
					// A title that begins with the query gets the start weight, whatever the
					// matcher returned. For "cam", "Camera" is promoted but "My Camera" keeps the
					// matcher's weight.
					if (info.title.toLowerCase().startsWith(queryString)) {
						weight = AppInfo.WEIGHT_START_FULL_MATCH;
					}
					info.setMatchWeight(weight);
					result.add(info);
				}
			}
		}
		
		// Sorted inside the lock, so the weights compared are the ones this call just wrote.
		Collections.sort(result, new AppInfo.sortByWeight());
		}
		return result;
	}

	/**
	 * Slides a window of query length over the title and returns the weight of the first window
	 * the matcher accepts. For title "photo editor" and query "edit", windows start at 0 through 8
	 * and the match is found at 6. The type variables follow char indexes, rolling one position
	 * forward per loop.
	 */
	public static int matches(String title, String query,
			StringMatcher matcher, StringMatcher levenshteinMatcher,
			boolean raw) {

		int queryLength = query.length();
		int titleLength = title.length();

		// An empty query or one longer than the title never matches.
		if (titleLength < queryLength || queryLength <= 0)
			return AppInfo.WEIGHT_NOT_MATCH;
		// In raw mode queries shorter than four characters are rejected.
		if (raw && queryLength < 4)
			return AppInfo.WEIGHT_NOT_MATCH;

		int prevType = 0;
		int currentType = Character.getType(title.codePointAt(0));
		int nextType;

		for (int i = 0, n = titleLength - queryLength; i <= n; i++) {
			// Past the last character nextType is 0, which equals Character.UNASSIGNED.
			if (i < titleLength - 1) {
				nextType = Character.getType(title.codePointAt(i + 1));
			} else {
				nextType = 0;
			}
			int _match = AppInfo.WEIGHT_NOT_MATCH;
			boolean match = isBreak(currentType, prevType, nextType);
			if (match) {
				if (!raw) {
					_match = matcher.matches(query,
							title.substring(i, i + queryLength));
					if (_match != AppInfo.WEIGHT_NOT_MATCH) {
						return _match;
					}
				} else {// raw
					_match = matcher.matches(query,
							title.substring(i, i + queryLength));
					if (_match != AppInfo.WEIGHT_NOT_MATCH) {
						return _match;
					}
				}
			} else {
				if (raw) {
					_match = matcher.matches(query,
							title.substring(i, i + queryLength));
					if (_match != AppInfo.WEIGHT_NOT_MATCH) {
						return _match;
					}

				} else {
					_match = matcher.matches(query,
							title.substring(i, i + queryLength));
					if (_match != AppInfo.WEIGHT_NOT_MATCH) {
						return _match;
					}
				}
			}

			// prevType starts at 0, so position 0 counts as following an unassigned character.
			prevType = currentType;
			currentType = nextType;
		}

		return AppInfo.WEIGHT_NOT_MATCH;
	}

	/**
	 * Matches against each lookup key that LocaleUtils derives from the title. An exact lowercase
	 * prefix wins first; otherwise the matcher compares the key's first query-length characters.
	 * The query must be non-empty, because its first code point is read without a check.
	 */
	private int matchesCN(String title, String queryString, int nameStyle,
			StringMatcher matcher, StringMatcher levenshteinMatcher, boolean raw) {
		boolean otherLetter = (Character.getType(queryString.codePointAt(0)) == Character.OTHER_LETTER);
		// As chained, a raw query shorter than four characters is rejected whether or not it
		// starts with an other-letter. A length-3 ideographic query fails the first test but then
		// fails the second.
		if (raw) {
			if (otherLetter && queryString.length() < 2) {
				return AppInfo.WEIGHT_NOT_MATCH;
			} else if (queryString.length() < 4) {
				return AppInfo.WEIGHT_NOT_MATCH;
			}
		}
		Iterator<String> nameIter = mLocaleUtils.getNameLookupKeys(title, nameStyle);
		// A title without lookup keys cannot match.
		if (nameIter == null) {
			return AppInfo.WEIGHT_NOT_MATCH;
		}
		while (nameIter.hasNext()) {
			String name = nameIter.next().toLowerCase();
			if (name.startsWith(queryString)) {
				return AppInfo.WEIGHT_FULL_MATCH;
			}
			int length = queryString.length();
			// Skips keys shorter than the query, which substring could not cut.
			if (name.length() < length) {
				continue;
			}
			if (!raw) {
				if (otherLetter) {
					int _match = matcher.matches(queryString,
							name.substring(0, length));
					if (_match != AppInfo.WEIGHT_NOT_MATCH) {
						return _match;
					}
				} else {
					int _match = matcher.matches(queryString,
							name.substring(0, length));
					if (_match != AppInfo.WEIGHT_NOT_MATCH) {
						return _match;
					}
				}
			} else {// raw
				int _match = matcher.matches(queryString,
						name.substring(0, length));
				if (_match != AppInfo.WEIGHT_NOT_MATCH) {
					return _match;
				}
			}
		}

		return AppInfo.WEIGHT_NOT_MATCH;
	}

	// Decides whether a word may start at the current character of a title.
	private static boolean isBreak(int currentType, int prevType, int nextType) {
		// Start of title and positions after whitespace or a line or paragraph separator always
		// begin a word.
		switch (prevType) {
		case Character.UNASSIGNED:
		case Character.SPACE_SEPARATOR:
		case Character.LINE_SEPARATOR:
		case Character.PARAGRAPH_SEPARATOR:
			return true;
		default:
			break;
		}

		switch (currentType) {
		case Character.DASH_PUNCTUATION:
		case Character.OTHER_PUNCTUATION:
		case Character.MATH_SYMBOL:
		case Character.CURRENCY_SYMBOL:
			return true;
		// An uppercase letter begins a word when the next letter is also uppercase or the previous
		// one is not. In "iPhone", 'P' follows a lowercase letter and so starts a word.
		case Character.UPPERCASE_LETTER:
			if (nextType == Character.UPPERCASE_LETTER) {
				return true;
			}
			return prevType != Character.UPPERCASE_LETTER;
		case Character.TITLECASE_LETTER:
			return prevType != Character.UPPERCASE_LETTER;
		case Character.LOWERCASE_LETTER:
			// a lowercase letter only starts a word after a non-letter
			return !(prevType > 0 && prevType <= Character.OTHER_LETTER);
		// A digit begins a word only when it is not preceded by another number character, so
		// "2048" breaks only at its first digit.
		case Character.DECIMAL_DIGIT_NUMBER:
		case Character.LETTER_NUMBER:
		case Character.OTHER_NUMBER:
			return !(prevType == Character.DECIMAL_DIGIT_NUMBER
					|| prevType == Character.LETTER_NUMBER
					|| prevType == Character.OTHER_NUMBER);
		default:
			return false;
		}
	}

	/**
	 * At PRIMARY strength the collator ignores case and accent differences, so "cafe" equals
	 * "Café". Canonical decomposition makes precomposed and combining accent forms compare alike.
	 */
	public static class StringMatcher {
		private static final char MAX_UNICODE = '\uFFFF';

		private final Collator mCollator;

		private static StringMatcher sInstance;

		StringMatcher() {
			mCollator = Collator.getInstance();
			mCollator.setStrength(Collator.PRIMARY);
			mCollator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
		}

		public int matches(String prefix, String sampleString) {

			int compare = mCollator.compare(prefix, sampleString);
			if (compare == 0) {
				return AppInfo.WEIGHT_FULL_MATCH;
			} else if (compare == -1
					&& mCollator.compare(prefix+MAX_UNICODE, sampleString) > -1) {
				return AppInfo.WEIGHT_FULL_MATCH;
			}
			return AppInfo.WEIGHT_NOT_MATCH;
		}

		/**
		 * Created lazily under the class lock. Collator.getInstance uses the default locale at
		 * first creation, so later locale changes do not affect this instance.
		 */
		public static StringMatcher getInstance() {
			synchronized (StringMatcher.class) {
				if (sInstance == null) {
					sInstance = new StringMatcher();
				}
				return sInstance;
			}
		}
	}

	/**
	 * The implicit super constructor still builds a collator. matches here uses plain string
	 * comparison and edit distance instead of that collator.
	 */
	public static class LevenshteinMatcher extends StringMatcher {
		private static final int MAX_LD = 2;
		private static LevenshteinMatcher sInstance;

		LevenshteinMatcher() {
		}

		@Override
		public int matches(String prefix, String sampleString) {

			// Only the sample is lowercased, so the prefix must already be lowercase for
			// startsWith to succeed.
			sampleString = sampleString.toLowerCase();

			if (sampleString.startsWith(prefix)) {
				return AppInfo.WEIGHT_FULL_MATCH;
			}

			int sampleLength = sampleString.length();
			// Samples shorter than four characters are accepted only through the startsWith prefix
			// test above.
			if (sampleLength < 4) {
				return AppInfo.WEIGHT_NOT_MATCH;
			} else if (sampleLength >= 4 && sampleLength < 6) {
				int distance = distance(prefix, sampleString);
				// Distance 1 gives the one-edit weight and 0 a full match. For "camra" against
				// "camera" the distance is 1.
				if (distance == 1) {
					return AppInfo.WEIGHT_MATCH_LD_ONE;
				} else if (distance == 0) {
					return AppInfo.WEIGHT_FULL_MATCH;
				} else {
					return AppInfo.WEIGHT_NOT_MATCH;
				}
			} else {
				int distance = distance(prefix, sampleString);
				if (distance == 1) {
					return AppInfo.WEIGHT_MATCH_LD_ONE;

				} else if (distance == 0) {
					return AppInfo.WEIGHT_FULL_MATCH;
				} else {
					return AppInfo.WEIGHT_NOT_MATCH;
				}
			}
		}

		/**
		 * Two-row dynamic-programming edit distance, capped for speed. Length differences over
		 * MAX_LD return 3 at once, so any result above 2 means only "too far". Empty strings
		 * return the other string's length.
		 */
		public static int distance(String s1, String s2) {
			int len1 = s1.length();
			int len2 = s2.length();
			if (len1 == 0) {
				return len2;
			}
			if (len2 == 0) {
				return len1;
			}
			int diffLen = len2 - len1;
			if (diffLen > MAX_LD || len1 - len2 > MAX_LD) {
				return 3;
			}
			// Only the previous and current rows are kept. The row for i is chosen by i & 1, and
			// currentRow ^ 1 is the row above.
			int[][] distance = new int[2][len2 + 1];
			for (int i = 0; i <= len2; i++)
				distance[0][i] = i;
			int currentRow = 0;
			for (int i = 1; i <= len1; i++) {
				currentRow = i & 1;
				char round = s1.charAt(i - 1);
				distance[currentRow][0] = i;
				for (int j = 1; j <= len2; j++) {
					int cost = s2.charAt(j - 1) == round ? 0 : 1;
					distance[currentRow][j] = min(
							distance[currentRow ^ 1][j] + 1,
							distance[currentRow][j - 1] + 1,
							distance[currentRow ^ 1][j - 1] + cost);
					// Returns early once a cell on the j - i == diffLen diagonal exceeds MAX_LD.
					// The value returned is then only known to be greater than 2.
					if (diffLen == (j - i) && distance[currentRow][j] > MAX_LD) {
						return distance[currentRow][j];
					}
				}
			}
			// currentRow holds the last row computed, since len1 is at least 1 at this point.
			return distance[currentRow][len2];
		}

		private static int min(int a, int b, int c) {
			return Math.min(Math.min(a, b), c);
		}

		public static LevenshteinMatcher getInstance() {
			synchronized (LevenshteinMatcher.class) {
				if (sInstance == null) {
					sInstance = new LevenshteinMatcher();
				}
				return sInstance;
			}
		}
	}
}
