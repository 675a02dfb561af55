/*
 * Builds and drives a search results screen with up to seven result sections (apps, contacts,
 * messages, calendar, call log, files, settings) in a scroll view, plus history chips and web and
 * store search shortcuts. A search container delivers results through updateData. updateData
 * builds each section on first use and inserts it in slot order using listPositions. Pressing a
 * section's more row first expands it in place, and pressing it again opens a full-screen list
 * with its own adapter and white system bars. Content observers and an app observer post messages
 * to one shared Handler, which asks the container to re-run the matching query. A delayed
 * MSG_CLEAR_LIST message tears every section down, and history lives in a private preferences file
 * keyed "0" upward.
 */
package com.ralsadex.android.launcher.search;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.android.launcher.common_lib.PermissionUtil;
import com.ralsadex.android.launcher.compat.VersionTools;
import com.ralsadex.android.launcher.datahub.DataHub;
import com.ralsadex.android.launcher.datahub.DataHubManager;
import com.ralsadex.android.launcher.search.app.AppDataTransfer;
import com.ralsadex.android.launcher.search.app.AppInfo;
import com.ralsadex.android.launcher.search.app.AppSearchAdapter;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.base.BaseRecycleAdapter;
import com.ralsadex.android.launcher.search.calendar.CalendarInfo;
import com.ralsadex.android.launcher.search.calendar.CalendarSearchAdapter;
import com.ralsadex.android.launcher.search.calllog.CalllogInfo;
import com.ralsadex.android.launcher.search.calllog.CalllogSearchAdapter;
import com.ralsadex.android.launcher.search.contact.ContactInfo;
import com.ralsadex.android.launcher.search.contact.ContactSearchAdapter;
import com.ralsadex.android.launcher.search.file.FileInfo;
import com.ralsadex.android.launcher.search.file.FileSearchAdapter;
import com.ralsadex.android.launcher.search.history.HistoryAdapter;
import com.ralsadex.android.launcher.search.history.HistoryInfo;
import com.ralsadex.android.launcher.search.mms.MessageInfo;
import com.ralsadex.android.launcher.search.mms.MessageSearchAdapter;
import com.ralsadex.android.launcher.search.settings.SettingsInfo;
import com.ralsadex.android.launcher.search.settings.SettingsSearchAdapter;
import com.ralsadex.android.launcherfirebase.FireBase;
import com.ralsadex.android.launcherfirebase.FireBaseManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Serves as the single click listener for every result adapter, every more row, the history chips
 * and the exit button. Because of that, onItemClick and onClick choose their branch by the clicked
 * view's id, not by which adapter fired.
 */
public class SearchLayout extends LinearLayout implements BaseRecycleAdapter.OnItemClickListner, View.OnClickListener {

    private static final boolean DEBUG = false;
    public static String TAG = "Search";
    /**
     * Search input container found in the inflated layout. It runs the queries, sends results back
     * through updateData, and is hidden while the full-screen list is shown.
     */
    private SearchContainerLayout mSearchContainer;
    private SpringScrollView scrollView;
    private AppSearchAdapter mAppAdapter;
    private ContactSearchAdapter mContactAdapter;
    private MessageSearchAdapter mMmsAdapter;
    private CalendarSearchAdapter mCalendarAdapter;
    private CalllogSearchAdapter mCalllogAdapter;
    private FileSearchAdapter mFileAdapter;
    private SettingsSearchAdapter mSettingsAdapter;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Adapter for the full-screen list, created again on each entry into full-results mode. Its
     * class must match mFullResultsType, or updateData will not push new results into it.
     */
    private BaseRecycleAdapter mFullAdapter;
    private LinearLayout
            mAppLayout,
            mContactLayout,
            mMmsLayout,
            mCalendarLayout,
            mCalllogLayout,
            mFileLayout,
            mSettingsLayout;
    /**
     * Suggested-apps view supplied from outside through setAppSuggestView; shown only when no
     * results are displayed.
     */
    private View mAppSuggestView;
    private LinearLayout mAppMoreLayout, mContactMoreLayout, mMmsMoreLayout, mCalendarMoreLayout,
            mCalllogMoreLayout, mFileMoreLayout, mSettingsMoreLayout;
    private TextView mAppMoreTextView, mContactMoreTextView, mMmsMoreTextView,
            mCalendarMoreTextView, mCalllogMoreTextView,
            mFileMoreTextView, mSettingsMoreTextView;
    private ImageView mAppMoreImageView, mContactMoreImageView, mMmsMoreImageView,
            mCalendarMoreImageView, mCalllogMoreImageView,
            mFileMoreImageView, mSettingsMoreImageView;
    private Activity mActivity;
    private BackListener mListener;
    private RecyclerView mAppRecyclerView, mContactRecyclerView, mMmsRecyclerView, mCalendarRecyclerView,
            mCalllogRecyclerView,
            mFileRecyclerView, mSettingsRecyclerView, mFullRecyclerView;
    private LinearLayout mFullLayout;
    private ViewStub mFullLayoutViewViewStub;
    private ImageView mModeExitImageView;
    private TextView mFullTitleTextView;
    /**
     * Only stored and returned in this class; nothing here reads it for its own decisions.
     */
    private boolean isLastWindowAllApps = false;
    /**
     * Latest query set by setLastSearchQuery. It feeds the not-found message, the web and store
     * searches, and saveHistory; an empty value means nothing is saved.
     */
    private String mLastSearchQuery = "";
    /**
     * History entries as last read from preferences, newest first. saveHistory puts the current
     * query in front of them without changing this list.
     */
    private ArrayList<HistoryInfo> historyQueryList = new ArrayList<>();
    /**
     * Never attached to the view tree; initHistory keeps it only for its default paint and text
     * size when measuring chip text.
     */
    private TextView scaleTextView;
    private LinearLayout mHistoryLayout;
    private LinearLayout mContentLayout;
    /**
     * Private "SearchHistory" preferences. It stays null until initHistory runs, and showHistory
     * checks for that.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Number of keys readHistory reads, "0" through "7".
     */
    private final int HISTORY_MAX_SIZE = 8;
    private LinearLayout mExSearchLayout;
    private TextView mExSearchTextView;
    private LinearLayout
            mExFullSearchLayout;
    /**
     * Latest result list per section as given to updateData. They let the more-row logic and the
     * full-screen adapter see the whole list while the inline adapter is collapsed; MSG_CLEAR_LIST
     * empties and nulls them.
     */
    private ArrayList<? extends BaseInfo> mAppFullList;
    private ArrayList<? extends BaseInfo> mContactFullList;
    private ArrayList<? extends BaseInfo> mMmsFullList;
    private ArrayList<? extends BaseInfo> mCalendarFullList;
    private ArrayList<? extends BaseInfo> mCalllogFullList;
    private ArrayList<? extends BaseInfo> mFileFullList;
    private ArrayList<? extends BaseInfo> mSettingsFullList;
    /**
     * Per-section flags passed to updateCollapsedLayout. Each turns false when its section is
     * expanded in place, and clearData resets them all to true so a new query starts collapsed.
     */
    private boolean isCollapsedApp = true, isCollapsedContact = true,
            isCollapsedMms = true,
            isCollapsedCalendar = true,
            isCollapsedCalllog = true,
            isCollapsedFiles = true,
            isCollapsedSettings = true;
    /**
     * Slot numbers for the sections inside mContentLayout. They serve both as getPositionIndex
     * arguments and as indexes into listPositions.
     */
    private final int LIST_POSITION_APP = 1;
    private final int LIST_POSITION_CONTACT = 2;
    private final int LIST_POSITION_MMS = 3;
    private final int LIST_POSITION_CALENDAR = 4;
    private final int LIST_POSITION_CALLLOG = 5;
    private final int LIST_POSITION_FILE = 6;
    private final int LIST_POSITION_SETTINGS = 7;
    /**
     * Slot occupancy table. Index 0 is always 1 and counts one child that precedes every section;
     * index n turns to 1 once the section with slot n has been added. Summing a prefix gives a
     * section's insertion index.
     */
    private int[] listPositions = {LIST_POSITION_APP, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Reassigned by every init method. Each recycler view keeps its own manager, so this field
     * only holds the most recently created one.
     */
    LinearLayoutManager linearLayoutManager;

    /**
     * Observers created by registerObserver. A null field means that observer is not registered,
     * which is what stops it from being registered twice.
     */
    private MContentObserver
            mContactObserver,
            mCallLogObserver,
            mFilesObserver,
            mSettingsDeveloperObserver;

    /**
     * The context is cast to Activity, so building this view from any other context type throws
     * ClassCastException. The activity supplies the window, the content resolver and the analytics
     * managers.
     */
    public SearchLayout(Context context) {
        super(context);
        this.mActivity = (Activity) context;
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mActivity = (Activity) context;
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mActivity = (Activity) context;
    }

    public boolean isLastWindowAllApps() {
        return isLastWindowAllApps;
    }

    public void setLastWindowAllApps(boolean lastWindowAllApps) {
        isLastWindowAllApps = lastWindowAllApps;
    }

    /**
     * Returns the child index at which the section for a slot is inserted, or -1 for slots outside
     * 1..7. It sums listPositions[0] through listPositions[position-1]. For contacts (slot 2),
     * that gives 1 + 1 = 2 if the app section exists and 1 + 0 = 1 if not. The result is capped at
     * the current child count, so addView never gets an index past the end.
     */
    private int getPositionIndex(int position) {
        if (position <= 0 || position > 7) return -1;

        int index = 0;
        for (int i = 0; i < position; i++) {
            index += listPositions[i];
        }
        return index > mContentLayout.getChildCount() ? mContentLayout.getChildCount() : index;
    }

    /**
     * Runs once the XML children exist, so every findViewById in initLayout can resolve. The app
     * observer is handed to AppDataTransfer only after that setup.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLayout();
        AppDataTransfer.getInstance().setAppContentObserver(mAppObserver);
    }

    /**
     * Order matters here. initSearchContainer must run first, because initScrollView and
     * initHistory take listeners from the container. mContentLayout must be found before any
     * updateData call builds a section into it. A failure in the settings query is only logged.
     */
    private void initLayout() {
        findViewById(R.id.blank_view).setOnClickListener(this);
        initSearchContainer();
        initScrollView();
        initHistory();
        initExSearch();
        initFullResultsStub();

        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        try {
            initSettingsDatabase();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Registers each observer at most once. Contacts and call log are watched only when their read
     * permission is held, and those two plus the developer-settings observer only when
     * BuildConfig.IS_GOOGLE_PLAY_FLAVOR is false; the files observer is registered in every build.
     * Each observer posts its own message code, and an exception stops the remaining registrations
     * and is logged.
     */
    public void registerObserver() {
        try {
            if (!BuildConfig.IS_GOOGLE_PLAY_FLAVOR) {
                if (mContactObserver == null && PermissionUtil.hasPermission(mActivity, Manifest.permission.READ_CONTACTS)) {
                    // new Handler() binds to the calling thread's Looper, so onChange runs on that
                    // thread, and the call must come from a thread that has one.
                    mContactObserver = new MContentObserver(new Handler(), MSG_CONTACT_INVALIDATE, this);
                    mActivity.getContentResolver().registerContentObserver(
                            ContactsContract.Contacts.CONTENT_URI, true, mContactObserver);
                }
                if (mCallLogObserver == null && PermissionUtil.hasPermission(mActivity, Manifest.permission.READ_CALL_LOG)) {
                    mCallLogObserver = new MContentObserver(new Handler(), MSG_CALLLOG_INVALIDATE, this);
                    mActivity.getContentResolver().registerContentObserver(
                            CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
                }
                if (mSettingsDeveloperObserver == null) {
                    mSettingsDeveloperObserver = new MContentObserver(new Handler(), MSG_SETTINGS_INVALIDATE, this);
                    mActivity.getContentResolver().registerContentObserver(
                            Settings.Global.getUriFor(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED), true, mSettingsDeveloperObserver);
                }
            }
            if (mFilesObserver == null) {
                mFilesObserver = new MContentObserver(new Handler(), MSG_FILES_INVALIDATE, this);
                mActivity.getContentResolver().registerContentObserver(
                        MediaStore.Files.getContentUri("external"), true, mFilesObserver);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to register content observer: " + e);
        }
    }

    /**
     * Mirror of registerObserver. Nulling each field lets a later registerObserver call register
     * that observer again.
     */
    public void unregisterObserver() {
        if (!BuildConfig.IS_GOOGLE_PLAY_FLAVOR) {
            if (mContactObserver != null) {
                mActivity.getContentResolver().unregisterContentObserver(mContactObserver);
                mContactObserver = null;
            }
            if (mCallLogObserver != null) {
                mActivity.getContentResolver().unregisterContentObserver(mCallLogObserver);
                mCallLogObserver = null;
            }
            if (mSettingsDeveloperObserver != null) {
                mActivity.getContentResolver().unregisterContentObserver(mSettingsDeveloperObserver);
                mSettingsDeveloperObserver = null;
            }
        }
        if (mFilesObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mFilesObserver);
            mFilesObserver = null;
        }
    }

    /**
     * unregisterObserver must run before mActivity is cleared, because it reaches the content
     * resolver through mActivity.
     */
    public void onDestroy() {
        unregisterObserver();
        mActivity = null;
    }

    /**
     * Decides whether a section's more row is shown, using D = DEFAULT_LISTITEM_COUNT and M =
     * MAX_LISTITEM_COUNT. Up to D items hides the row, since everything fits. Above D and below M
     * shows it only while collapsed, since expanding leaves nothing more. M or more always shows
     * it, because it then leads to the full-screen list. The app adapter's thresholds are used for
     * every section.
     */
    private void updateCollapsedLayout(LinearLayout linearLayout, boolean isShowing, int things, TextView textView, ImageView imageView, BaseRecycleAdapter adapter ){
        if (things <= AppSearchAdapter.DEFAULT_LISTITEM_COUNT) {
            linearLayout.setVisibility(View.GONE);
        }  else if (things < AppSearchAdapter.MAX_LISTITEM_COUNT) {
            if (isShowing) {
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }

        // While the section is still collapsed, the label, icon and adapter are put back into the
        // unfold state, so an earlier expansion's look does not carry over.
        if (isShowing) {
            textView.setText(R.string.unfold);
            imageView.setImageResource(R.drawable.ic_unfold);
            adapter.setCollapsed(true);
        }
    }

    /**
     * Entry point for query results. type selects the section: 0 apps, 1 contacts, 2 messages, 3
     * calendar, 4 call log, 5 files, 6 settings, the same codes mFullResultsType uses. Each case
     * builds its section on first use and stores the list. It then hides the section if the list
     * is empty, or updates the more row and inline adapter. An unknown type only affects the
     * external-search rows.
     */
    public void updateData(ArrayList<? extends BaseInfo> list, int fromWhere, int type) {
        switch (type) {
            case 0:
                // App results are ignored while any full-screen list is open, so the app section
                // and mAppFullList keep their previous contents until full mode is left.
                if (mFullResultsType != -1) break;
                initApp();
                mAppFullList = list;
                // An empty list hides the section but leaves the adapter's previous data in place;
                // the empty list still becomes the stored full list.
                if (list.size() == 0) {
                    mAppLayout.setVisibility(View.GONE);
                } else {
                    updateCollapsedLayout(mAppMoreLayout, isCollapsedApp, list.size(), mAppMoreTextView, mAppMoreImageView, mAppAdapter);
                    mAppLayout.setVisibility(View.VISIBLE);
                    mAppAdapter.setData(list);
                    mAppAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                initContact();
                // If the full-screen list is showing contacts, it gets the new list too. The
                // instanceof check makes sure the full adapter really is a contact adapter before
                // its data is replaced.
                if (mFullResultsType != -1) {
                    if (mFullResultsType == 1 && mFullAdapter instanceof ContactSearchAdapter) {
                        mContactFullList = list;
                        mFullAdapter.setData(mContactFullList);
                        mFullAdapter.notifyDataSetChanged();
                    }
                }
                mContactFullList = list;
                if (list.size() == 0) {
                    mContactLayout.setVisibility(View.GONE);
                } else {
                    updateCollapsedLayout(mContactMoreLayout,isCollapsedContact,list.size(),mContactMoreTextView,mContactMoreImageView,mContactAdapter);
                    mContactLayout.setVisibility(View.VISIBLE);
                    mContactAdapter.setData(list);
                    // With fromWhere equal to 1, the adapter's data is replaced but no
                    // notifyDataSetChanged is sent from here.
                    if (fromWhere != 1)
                        mContactAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                initMms();
                if (mFullResultsType != -1) {
                    if (mFullResultsType == 2 && mFullAdapter instanceof MessageSearchAdapter) {
                        mMmsFullList = list;
                        mFullAdapter.setData(mMmsFullList);
                        mFullAdapter.notifyDataSetChanged();
                    }
                }
                mMmsFullList = list;
                if (list.size() == 0) {
                    mMmsLayout.setVisibility(View.GONE);
                } else {
                    updateCollapsedLayout(mMmsMoreLayout,isCollapsedMms,list.size(),mMmsMoreTextView,mMmsMoreImageView,mMmsAdapter);
                    mMmsLayout.setVisibility(View.VISIBLE);
                    mMmsAdapter.setData(list);
                    if (fromWhere != 1)
                        mMmsAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                initCalendar();
                if (mFullResultsType != -1) {
                    if (mFullResultsType == 3 && mFullAdapter instanceof CalendarSearchAdapter) {
                        mCalendarFullList = list;
                        mFullAdapter.setData(mCalendarFullList);
                        mFullAdapter.notifyDataSetChanged();
                    }
                }
                mCalendarFullList = list;
                if (list.size() == 0) {
                    mCalendarLayout.setVisibility(View.GONE);
                } else {
                    updateCollapsedLayout(mCalendarMoreLayout,isCollapsedCalendar,list.size(),mCalendarMoreTextView,mCalendarMoreImageView,mCalendarAdapter);
                    mCalendarLayout.setVisibility(View.VISIBLE);
                    mCalendarAdapter.setData(list);
                    if (fromWhere != 1)
                        mCalendarAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                initCalllog();
                if (mFullResultsType != -1) {
                    if (mFullResultsType == 4 && mFullAdapter instanceof CalllogSearchAdapter) {
                        mCalllogFullList = list;
                        mFullAdapter.setData(mCalllogFullList);
                        mFullAdapter.notifyDataSetChanged();
                    }
                }
                mCalllogFullList = list;
                if (list.size() == 0) {
                    mCalllogLayout.setVisibility(View.GONE);
                } else {
                    updateCollapsedLayout(mCalllogMoreLayout,isCollapsedCalllog,list.size(),mCalllogMoreTextView,mCalllogMoreImageView,mCalllogAdapter);
                    mCalllogLayout.setVisibility(View.VISIBLE);
                    mCalllogAdapter.setData(list);
                    if (fromWhere != 1)
                        mCalllogAdapter.notifyDataSetChanged();
                }
                break;
            case 5:
                initFile();
                if (mFullResultsType != -1) {
                    if (mFullResultsType == 5 && mFullAdapter instanceof FileSearchAdapter) {
                        mFileFullList = list;
                        mFullAdapter.setData(mFileFullList);
                        mFullAdapter.notifyDataSetChanged();
                        // For files, new results in the full-screen list also restart the
                        // thumbnail loader so the new entries get images.
                        updateMediaThumbnail();
                    }
                }
                mFileFullList = list;
                if (list.size() == 0) {
                    mFileLayout.setVisibility(View.GONE);
                } else {
                    updateCollapsedLayout(mFileMoreLayout,isCollapsedFiles,list.size(),mFileMoreTextView,mFileMoreImageView,mFileAdapter);
                    mFileLayout.setVisibility(View.VISIBLE);
                    mFileAdapter.setData(list);
                    if (fromWhere != 1)
                        mFileAdapter.notifyDataSetChanged();
                }
                break;
            case 6:
                initSettings();
                if (mFullResultsType != -1) {
                    if (mFullResultsType == 6 && mFullAdapter instanceof SettingsSearchAdapter) {
                        mSettingsFullList = list;
                        mFullAdapter.setData(mSettingsFullList);
                        mFullAdapter.notifyDataSetChanged();
                    }
                }
                mSettingsFullList = list;
                if (list.size() == 0) {
                    mSettingsLayout.setVisibility(View.GONE);
                } else {
                    updateCollapsedLayout(mSettingsMoreLayout,isCollapsedSettings,list.size(),mSettingsMoreTextView,mSettingsMoreImageView,mSettingsAdapter);
                    mSettingsLayout.setVisibility(View.VISIBLE);
                    mSettingsAdapter.setData(list);
                    mSettingsAdapter.notifyDataSetChanged();
                }
                break;
        }
        // Any delivered result brings back the web and store shortcut row and hides the not-found
        // panel. showExFullLayout can switch them back when every section ends up hidden.
        if (mExSearchLayout != null) {
            mExSearchLayout.setVisibility(VISIBLE);
            mExFullSearchLayout.setVisibility(GONE);
        }
    }

    /**
     * Runs the check for no visible sections. If none are present or visible, it swaps the
     * shortcut row for the not-found panel, which shows the query in quotes with padding spaces:
     * query abc gives the format argument ` "abc" `. Otherwise it only hides the panel.
     */
    public void showExFullLayout() {
        if ((mAppLayout == null || mAppLayout.getVisibility() == GONE)
                && (mContactLayout == null || mContactLayout.getVisibility() == GONE)
                && (mMmsLayout == null || mMmsLayout.getVisibility() == GONE)
                && (mCalendarLayout == null || mCalendarLayout.getVisibility() == GONE)
                && (mCalllogLayout == null || mCalllogLayout.getVisibility() == GONE)
                && (mFileLayout == null || mFileLayout.getVisibility() == GONE)
                && (mSettingsLayout == null || mSettingsLayout.getVisibility() == GONE)) {
            mExSearchLayout.setVisibility(GONE);
            String notFoundString = getResources().getString(R.string.no_found_text, " \"" + mLastSearchQuery + "\" ");
            mExSearchTextView.setText(notFoundString);
            mExFullSearchLayout.setVisibility(VISIBLE);
        } else {
            mExFullSearchLayout.setVisibility(GONE);
        }
    }

    /**
     * Hides every section and both external-search rows without dropping adapters or lists. It
     * resets all collapse flags so the next results start collapsed, and brings back suggested
     * apps and history, the empty-query view.
     */
    public void clearData() {
        if (mAppLayout != null)
            mAppLayout.setVisibility(GONE);
        if (mCalllogLayout != null)
            mCalllogLayout.setVisibility(GONE);
        if (mContactLayout != null)
            mContactLayout.setVisibility(GONE);
        if (mMmsLayout != null)
            mMmsLayout.setVisibility(GONE);
        if (mCalendarLayout != null)
            mCalendarLayout.setVisibility(GONE);
        if (mFileLayout != null)
            mFileLayout.setVisibility(GONE);
        if (mSettingsLayout != null)
            mSettingsLayout.setVisibility(GONE);
        if (mExSearchLayout != null)
            mExSearchLayout.setVisibility(GONE);
        if (mExFullSearchLayout != null)
            mExFullSearchLayout.setVisibility(GONE);
        isCollapsedApp = isCollapsedContact = isCollapsedMms = isCollapsedCalendar =
                isCollapsedCalllog = isCollapsedFiles = isCollapsedSettings = true;
        showSuggestApp();
        showHistory();
    }

    /**
     * Collapses every section that has been built; adapter null checks stand in for "not built
     * yet". Unlike updateCollapsedLayout, the more row here depends only on D: D or fewer items
     * hides it, and more shows it. A null full list leaves the row as it was.
     */
    public void resetCollaps() {
        if (mAppAdapter != null) {
            mAppAdapter.setCollapsed(true);
            mAppMoreTextView.setText(R.string.unfold);
            mAppMoreImageView.setImageResource(R.drawable.ic_unfold);
            if(mAppFullList != null){
                if (mAppFullList.size() == 0
                        || mAppFullList.size() <= AppSearchAdapter.DEFAULT_LISTITEM_COUNT) {
                    mAppMoreLayout.setVisibility(View.GONE);
                } else {
                    mAppMoreLayout.setVisibility(View.VISIBLE);
                }
            }
            mAppAdapter.notifyDataSetChanged();
        }
        if (mContactAdapter != null) {
            mContactAdapter.setCollapsed(true);
            mContactMoreTextView.setText(R.string.unfold);
            mContactMoreImageView.setImageResource(R.drawable.ic_unfold);
            if(mContactFullList!=null) {
                if (mContactFullList.size() == 0
                        || mContactFullList.size() <= ContactSearchAdapter.DEFAULT_LISTITEM_COUNT) {
                    mContactMoreLayout.setVisibility(View.GONE);
                } else {
                    mContactMoreLayout.setVisibility(View.VISIBLE);
                }
            }
            mContactAdapter.notifyDataSetChanged();
        }
        if (mMmsAdapter != null) {
            mMmsAdapter.setCollapsed(true);
            mMmsMoreTextView.setText(R.string.unfold);
            mMmsMoreImageView.setImageResource(R.drawable.ic_unfold);
            if(mMmsFullList != null){
                if (mMmsFullList.size() == 0
                        || mMmsFullList.size() <= MessageSearchAdapter.DEFAULT_LISTITEM_COUNT) {
                    mMmsMoreLayout.setVisibility(View.GONE);
                } else {
                    mMmsMoreLayout.setVisibility(View.VISIBLE);
                }
            }
            mMmsAdapter.notifyDataSetChanged();
        }
        if (mCalendarAdapter != null) {
            mCalendarAdapter.setCollapsed(true);
            mCalendarMoreTextView.setText(R.string.unfold);
            mCalendarMoreImageView.setImageResource(R.drawable.ic_unfold);
            if(mCalendarFullList != null){
                if (mCalendarFullList.size() == 0
                        || mCalendarFullList.size() <= CalendarSearchAdapter.DEFAULT_LISTITEM_COUNT) {
                    mCalendarMoreLayout.setVisibility(View.GONE);
                } else {
                    mCalendarMoreLayout.setVisibility(View.VISIBLE);
                }
            }
            mCalendarAdapter.notifyDataSetChanged();
        }
        if (mCalllogAdapter != null) {
            mCalllogAdapter.setCollapsed(true);
            mCalllogMoreTextView.setText(R.string.unfold);
            mCalllogMoreImageView.setImageResource(R.drawable.ic_unfold);
            if(mCalllogFullList != null){
                if (mCalllogFullList.size() == 0
                        || mCalllogFullList.size() <= CalllogSearchAdapter.DEFAULT_LISTITEM_COUNT) {
                    mCalllogMoreLayout.setVisibility(View.GONE);
                } else {
                    mCalllogMoreLayout.setVisibility(View.VISIBLE);
                }
            }
            mCalllogAdapter.notifyDataSetChanged();
        }
        if (mFileAdapter != null) {
            mFileAdapter.setCollapsed(true);
            mFileMoreTextView.setText(R.string.unfold);
            mFileMoreImageView.setImageResource(R.drawable.ic_unfold);
            if(mFileFullList != null){
                if (mFileFullList.size() == 0
                        || mFileFullList.size() <= FileSearchAdapter.DEFAULT_LISTITEM_COUNT) {
                    mFileMoreLayout.setVisibility(View.GONE);
                } else {
                    mFileMoreLayout.setVisibility(View.VISIBLE);
                }
            }
            mFileAdapter.notifyDataSetChanged();
        }
        if (mSettingsAdapter != null) {
            mSettingsAdapter.setCollapsed(true);
            mSettingsMoreTextView.setText(R.string.unfold);
            mSettingsMoreImageView.setImageResource(R.drawable.ic_unfold);
            if(mSettingsFullList !=null){
                if (mSettingsFullList.size() == 0
                        || mSettingsFullList.size() <= SettingsSearchAdapter.DEFAULT_LISTITEM_COUNT) {
                    mSettingsMoreLayout.setVisibility(View.GONE);
                } else {
                    mSettingsMoreLayout.setVisibility(View.VISIBLE);
                }
            }
            mSettingsAdapter.notifyDataSetChanged();
        }
    }

    public void setLastSearchQuery(String lastSearchString) {
        mLastSearchQuery = lastSearchString;
    }

    public SearchContainerLayout getSearchContainer() {
        return mSearchContainer;
    }

    /**
     * Returns true when the visible list is at its top. That means either the main scroll view at
     * scrollY 0, or the full-screen list with its first row flush at the top. The motion event
     * itself is not examined.
     */
    public boolean shouldContainerScroll(MotionEvent ev) {
        return (scrollView.getVisibility() == VISIBLE && scrollView.getScrollY() == 0) ||
                (mFullLayout != null && mFullLayout.getVisibility() == VISIBLE && isFullResultOnTop());
    }

    /**
     * Re-runs the whole search through the container; does nothing before initSearchContainer has
     * set it.
     */
    public void updateResult() {
        if (mSearchContainer != null)
            mSearchContainer.refreshSearchResult();
    }

    /**
     * Handler message codes. The content observers and the app observer post the invalidate codes,
     * the thumbnail thread posts MSG_FULLRESULT_INVALIDATE, and clearList posts MSG_CLEAR_LIST.
     */
    private static final int MSG_FULLRESULT_INVALIDATE = 0;
    private static final int MSG_APPS_INVALIDATE = 1;
    private static final int MSG_CONTACT_INVALIDATE = 2;
    private static final int MSG_CALLLOG_INVALIDATE = 3;
    private static final int MSG_SETTINGS_INVALIDATE = 4;
    private static final int MSG_FILES_INVALIDATE = 5;
    private static final int MSG_CLEAR_LIST = 10;

    /**
     * Static nested class that holds the layout only through a weak reference. A registered
     * observer therefore does not keep a discarded layout alive, and once the layout is collected
     * onChange simply returns.
     */
    private static class MContentObserver extends ContentObserver {
        private int msg = 0;
        private WeakReference<SearchLayout> weakObj;

        public MContentObserver(Handler handler, int msg, SearchLayout outside) {
            super(handler);
            this.msg = msg;
            this.weakObj = new WeakReference<>(outside);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Coalesce bursts of changes into one delayed refresh.
            if (weakObj == null || weakObj.get() == null || weakObj.get().getVisibility() != VISIBLE) {
                // Changes that arrive while the layout is not VISIBLE are dropped outright, not
                // queued for later.
                return;
            }
            SearchLayout outer = weakObj.get();
            if (outer.mHandler != null) {
                // Removing before resending restarts the 200 ms wait. For example, changes at 0,
                // 150 and 300 ms produce a single refresh at 500 ms.
                outer.mHandler.removeMessages(msg);
                outer.mHandler.sendEmptyMessageDelayed(msg, 200);
            }
        }
    }

    /**
     * Created during field initialisation with the no-argument Handler constructor, so it runs on
     * the Looper of the thread that constructs the view. Observer refreshes, thumbnail redraws and
     * the delayed teardown all go through it.
     */
    private Handler mHandler = new MHandler(this);

    /**
     * Reacts only when selfChange is true. Unlike the content observers it posts at once,
     * replacing any app refresh still pending.
     */
    AppDataTransfer.AppContentObserver mAppObserver = selfChange -> {
        if (selfChange) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_APPS_INVALIDATE);
                mHandler.sendEmptyMessage(MSG_APPS_INVALIDATE);
            }
        }
    };

    /**
     * Sends each message code to the matching container refresh, to a redraw of the full-screen
     * list, or to the teardown for MSG_CLEAR_LIST. It reaches the layout through the weak
     * reference and returns if it has been collected.
     */
    private class MHandler extends Handler {
        private WeakReference<SearchLayout> weakObj;

        MHandler(SearchLayout searchLayout) {
            this.weakObj = new WeakReference<>(searchLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakObj == null || weakObj.get() == null) {
                return;
            }

            SearchLayout outside = weakObj.get();
            switch (msg.what) {
                case MSG_APPS_INVALIDATE:
                    if (outside.mSearchContainer != null) {
                        outside.mSearchContainer.refreshAppSearchResult();
                    }
                    break;
                case MSG_CONTACT_INVALIDATE:
                    if (outside.mSearchContainer != null) {
                        outside.mSearchContainer.refreshContactSearchResult();
                    }
                    break;
                case MSG_CALLLOG_INVALIDATE:
                    if (outside.mSearchContainer != null) {
                        outside.mSearchContainer.refreshCalllogSearchResult();
                    }
                    break;
                case MSG_SETTINGS_INVALIDATE:
                    if (outside.mSearchContainer != null) {
                        outside.mSearchContainer.refreshSettingsSearchResult();
                    }
                    break;
                case MSG_FILES_INVALIDATE:
                    if (outside.mSearchContainer != null) {
                        outside.mSearchContainer.refreshFilesSearchResult();
                    }
                    break;
                case MSG_FULLRESULT_INVALIDATE:
                    if (outside.mFullRecyclerView != null) {
                        // Only invalidates the view so newly set thumbnails are drawn; no adapter
                        // notify is sent.
                        outside.mFullRecyclerView.invalidate();
                    }
                    break;
                case MSG_CLEAR_LIST:
                    // Teardown starts by clearing the query and stopping the thumbnail loader;
                    // getSearchContainer must be non-null here. Then, for each section, it hides
                    // the view, empties adapter and list, and gives the recycler a new
                    // non-scrolling layout manager.
                    outside.getSearchContainer().clearInput();
                    outside.stopMediaUpdateThread();
                    if (outside.mAppLayout != null) {
                        outside.mAppLayout.setVisibility(GONE);
                    }
                    if (outside.mAppAdapter != null) {
                        outside.mAppAdapter.setData(null);
                    }
                    if (outside.mAppFullList != null) {
                        // Passing the list to its own removeAll empties that list object in place
                        // before the field is dropped, so anything holding the same reference sees
                        // it empty.
                        outside.mAppFullList.removeAll(outside.mAppFullList);
                        outside.mAppFullList = null;
                    }
                    if (outside.mAppRecyclerView != null) {
                        outside.mAppRecyclerView.removeAllViewsInLayout();
                        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(outside.getContext().getApplicationContext());
                        outside.mAppRecyclerView.setLayoutManager(layoutManager);
                    }
                    if (outside.mContactLayout != null) {
                        outside.mContactLayout.setVisibility(GONE);
                    }
                    if (outside.mContactAdapter != null) {
                        outside.mContactAdapter.setData(null);
                    }
                    if (outside.mContactFullList != null) {
                        outside.mContactFullList.removeAll(outside.mContactFullList);
                        outside.mContactFullList = null;
                    }
                    if (outside.mContactRecyclerView != null) {
                        outside.mContactRecyclerView.removeAllViewsInLayout();
                        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(outside.getContext().getApplicationContext());
                        outside.mContactRecyclerView.setLayoutManager(layoutManager);
                    }
                    if (outside.mMmsLayout != null) {
                        outside.mMmsLayout.setVisibility(GONE);
                    }
                    if (outside.mMmsAdapter != null) {
                        outside.mMmsAdapter.setData(null);
                    }
                    if (outside.mMmsFullList != null) {
                        outside.mMmsFullList.removeAll(outside.mMmsFullList);
                        outside.mMmsFullList = null;
                    }
                    if (outside.mMmsRecyclerView != null) {
                        outside.mMmsRecyclerView.removeAllViewsInLayout();
                        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(outside.getContext().getApplicationContext());
                        outside.mMmsRecyclerView.setLayoutManager(layoutManager);
                    }
                    if (outside.mCalendarLayout != null) {
                        outside.mCalendarLayout.setVisibility(GONE);
                    }
                    if (outside.mCalendarAdapter != null) {
                        outside.mCalendarAdapter.setData(null);
                    }
                    if (outside.mCalendarFullList != null) {
                        outside.mCalendarFullList.removeAll(outside.mCalendarFullList);
                        outside.mCalendarFullList = null;
                    }
                    if (outside.mCalendarRecyclerView != null) {
                        outside.mCalendarRecyclerView.removeAllViewsInLayout();
                        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(outside.getContext().getApplicationContext());
                        outside.mCalendarRecyclerView.setLayoutManager(layoutManager);
                    }
                    if (outside.mCalllogLayout != null) {
                        outside.mCalllogLayout.setVisibility(GONE);
                    }
                    if (outside.mCalllogAdapter != null) {
                        outside.mCalllogAdapter.setData(null);
                    }
                    if (outside.mCalllogFullList != null) {
                        outside.mCalllogFullList.removeAll(outside.mCalllogFullList);
                        outside.mCalllogFullList = null;
                    }
                    if (outside.mCalllogRecyclerView != null) {
                        outside.mCalllogRecyclerView.removeAllViewsInLayout();
                        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(outside.getContext().getApplicationContext());
                        outside.mCalllogRecyclerView.setLayoutManager(layoutManager);
                    }
                    if (outside.mFileLayout != null) {
                        outside.mFileLayout.setVisibility(GONE);
                    }
                    if (outside.mFileAdapter != null) {
                        outside.mFileAdapter.setData(null);
                    }
                    if (outside.mFileFullList != null) {
                        outside.mFileFullList.removeAll(outside.mFileFullList);
                        outside.mFileFullList = null;
                    }
                    if (outside.mFileRecyclerView != null) {
                        outside.mFileRecyclerView.removeAllViewsInLayout();
                        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(outside.getContext().getApplicationContext());
                        outside.mFileRecyclerView.setLayoutManager(layoutManager);
                    }
                    if (outside.mSettingsLayout != null) {
                        outside.mSettingsLayout.setVisibility(GONE);
                    }
                    if (outside.mSettingsAdapter != null) {
                        outside.mSettingsAdapter.setData(null);
                    }
                    if (outside.mSettingsFullList != null) {
                        outside.mSettingsFullList.removeAll(outside.mSettingsFullList);
                        outside.mSettingsFullList = null;
                    }
                    if (outside.mSettingsRecyclerView != null) {
                        outside.mSettingsRecyclerView.removeAllViewsInLayout();
                        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(outside.getContext().getApplicationContext());
                        outside.mSettingsRecyclerView.setLayoutManager(layoutManager);
                    }
                    if (outside.mExSearchLayout != null) {
                        outside.mExSearchLayout.setVisibility(GONE);
                    }
                    if (outside.mExFullSearchLayout != null) {
                        outside.mExFullSearchLayout.setVisibility(GONE);
                    }

                    // If the full-screen list was open, it is closed by showing the main views
                    // again and resetting mFullResultsType, with the current query saved to
                    // history first.
                    if (outside.mFullResultsType != -1) {
                        outside.saveHistory();
                        outside.scrollView.setVisibility(VISIBLE);
                        outside.mSearchContainer.setVisibility(VISIBLE);
                        outside.mFullLayout.setVisibility(View.GONE);
                        outside.mFullResultsType = -1;
                    }
                    if (outside.mFullAdapter != null) {
                        outside.mFullAdapter.setData(null);
                    }
                    if (outside.mFullRecyclerView != null) {
                        outside.mFullRecyclerView.removeAllViewsInLayout();
                        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(outside.getContext().getApplicationContext());
                        outside.mFullRecyclerView.setLayoutManager(layoutManager);
                        // mFullRecyclerView is dropped but mFullLayout is kept, so
                        // enterFullResultsMode later finds the recycler by id instead of inflating
                        // the stub again.
                        outside.mFullRecyclerView = null;
                    }

                    // Section views are removed from mContentLayout and their fields nulled, so
                    // the next updateData rebuilds each section through its init method.
                    // listPositions is reset to match the now-empty slots.
                    if (outside.mContentLayout != null) {
                        if (outside.mAppLayout != null) {
                            outside.mContentLayout.removeView(outside.mAppLayout);
                            outside.mAppLayout = null;
                        }
                        if (outside.mContactLayout != null) {
                            outside.mContentLayout.removeView(outside.mContactLayout);
                            outside.mContactLayout = null;
                        }
                        if (outside.mMmsLayout != null) {
                            outside.mContentLayout.removeView(outside.mMmsLayout);
                            outside.mMmsLayout = null;
                        }
                        if (outside.mCalendarLayout != null) {
                            outside.mContentLayout.removeView(outside.mCalendarLayout);
                            outside.mCalendarLayout = null;
                        }
                        if (outside.mCalllogLayout != null) {
                            outside.mContentLayout.removeView(outside.mCalllogLayout);
                            outside.mCalllogLayout = null;
                        }
                        if (outside.mFileLayout != null) {
                            outside.mContentLayout.removeView(outside.mFileLayout);
                            outside.mFileLayout = null;
                        }
                        if (outside.mSettingsLayout != null) {
                            outside.mContentLayout.removeView(outside.mSettingsLayout);
                            outside.mSettingsLayout = null;
                        }
                        outside.listPositions = new int[]{outside.LIST_POSITION_APP, 0, 0, 0, 0, 0, 0, 0};
                    }
                // MSG_CLEAR_LIST falls through to here, which only breaks.
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Wraps Context.startActivity so that a missing handler app, or any other failure, shows a
     * toast instead of throwing out of a click handler.
     */
    private void startActivity(Intent intent) {
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.toast_no_app_found, Toast.LENGTH_SHORT).show();
            Log.d("LocalSearch", e.toString());
        }
    }

    /**
     * Time of the last accepted onItemClick, used to drop clicks that come within 600 ms of it.
     */
    private long mLastClickSearchItemTime = 0;
    /**
     * Handles taps on whole result rows and history chips. A tap at 1000 ms after one accepted at
     * 500 ms is dropped, and the timer is not moved. The row type comes from the view id, and each
     * branch checks the position against that adapter's data before reading it.
     */
    @Override
    public void onItemClick(View v, int position) {
        long curTime = System.currentTimeMillis();
        if(curTime - mLastClickSearchItemTime < 600){
            return;
        }
        mLastClickSearchItemTime = curTime;
        int id = v.getId();
        if (id == R.id.history_text) {
            if (onHistoryClickListener != null) {
                if(mHistoryAdapter.data==null||position>=mHistoryAdapter.data.size())
                    return;
                HistoryInfo info = (HistoryInfo) mHistoryAdapter.data.get(position);
                onHistoryClickListener.onHistoryClick(info.getText());
            }
        } else if (id == R.id.app_item) {
            if(mAppAdapter.data==null||position>=mAppAdapter.data.size())
                return;
            AppInfo appInfo = (AppInfo) mAppAdapter.data.get(position);
            // A null user launches the component with an explicit intent. With a user handle, the
            // launch goes through LauncherApps, which can start the main activity in that user's
            // profile.
            if (appInfo.user == null) {
                Intent launchInt = new Intent();
                launchInt.setComponent(appInfo.componentName);
                launchInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchInt);
            } else {
                LauncherApps launcherApps = (LauncherApps) getContext().getSystemService(
                        Context.LAUNCHER_APPS_SERVICE);
                launcherApps.startMainActivity(appInfo.componentName, appInfo.user, null, null);
            }
            FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.OPEN_APP);
            DataHubManager.getInstance(mActivity).log_search(DataHub.Search.OPEN_APP);
        } else if (id == R.id.contact_item || id == R.id.calllog_item) {
            //Contact and calllog rows clicked, do nothing.
        } else if (id == R.id.mms_item) {
            if(mMmsAdapter.data==null||position>=mMmsAdapter.data.size())
                return;
            MessageInfo messageInfo = (MessageInfo) mMmsAdapter.data.get(position);

            // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the message's
            // number.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            smsIntent.setData(Uri.parse("smsto:" + messageInfo.getNumber()));
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(smsIntent);
            FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.OPEN_MESSAGE);
            DataHubManager.getInstance(mActivity).log_search(DataHub.Search.OPEN_MESSAGE);
        } else if (id == R.id.calendar_item) {
            if(mCalendarAdapter.data==null||position>=mCalendarAdapter.data.size())
                return;
            CalendarInfo calendarInfo = (CalendarInfo) mCalendarAdapter.data.get(position);
            // The event id is appended to the calendar provider's events URI, so ACTION_VIEW opens
            // that one event.
            Uri uri = ContentUris.withAppendedId(
                    Uri.parse("content://com.android.calendar/events"),
                    calendarInfo.getId());
            Intent calendarIntent = new Intent(Intent.ACTION_VIEW, uri);
            calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(calendarIntent);
        } else if (id == R.id.file_item) {
            if(mFileAdapter.data==null||position>=mFileAdapter.data.size())
                return;
            Intent intent = new Intent();
            FileInfo item = (FileInfo) mFileAdapter.data.get(position);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            String type = item.getMimeType();
            try {
                // The read grant travels with the intent so the receiving app can open the URI. A
                // MediaStore content URI is preferred; the FileProvider URI under the authority
                // named here is the fallback when the path has no MediaStore row. Any exception,
                // including a rejected path, shows the no-app toast.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri1 = getItemContentUri(getContext(), item.getData());
                if (uri1 == null) {
                    uri1 = FileProvider.getUriForFile(getContext(), "com.ralsadex.android.launcher.search.FileProvider", new File(item.getData()));
                }
                intent.setDataAndType(uri1, type);
                getContext().startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.toast_no_app_found, Toast.LENGTH_SHORT).show();
            }
            // The open is recorded in analytics even when starting the viewer failed.
            FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.OPEN_FILE);
            DataHubManager.getInstance(mActivity).log_search(DataHub.Search.OPEN_FILE);
        } else if (id == R.id.settings_item) {
            try {
                if(mSettingsAdapter.data==null||position>=mSettingsAdapter.data.size())
                    return;
                SettingsInfo info = (SettingsInfo) mSettingsAdapter.data.get(position);
                // SettingsSearchAdapter builds the intent from the entry, and a failure to build
                // or start it is only logged. An out-of-range position returns before the
                // analytics calls.
                Intent settIntent = SettingsSearchAdapter.getIntent(info);
                getContext().startActivity(settIntent);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.OPEN_SETTING);
            DataHubManager.getInstance(mActivity).log_search(DataHub.Search.OPEN_SETTING);
        }
    }

    /**
     * Handles taps on action buttons inside contact and call-log rows. url carries the adapter's
     * VIEW_NAME constant for the pressed button. A plain row tap that matches only the view id
     * opens nothing but is still logged, and no 600 ms debounce applies here.
     */
    @Override
    public void onItemClick(View v, String url, int position) {
        int id = v.getId();
        if (id == R.id.contact_item
                || ContactSearchAdapter.VIEW_NAME_CALL.equals(url)
                || ContactSearchAdapter.VIEW_NAME_MMS.equals(url)
                || ContactSearchAdapter.VIEW_NAME_CONTACT.equals(url)) {
            if(mContactAdapter.data==null||position>=mContactAdapter.data.size())
                return;
            ContactInfo contactInfo = (ContactInfo) mContactAdapter.data.get(position);
            if (ContactSearchAdapter.VIEW_NAME_CALL.equals(url)) {
                String number = contactInfo.getNumber();
                // Numbers equal to the text "null", or empty, are skipped, so no dial or message
                // screen opens with a blank address.
                if ("null".equals(number) || "".equals(number)) {
                    return;
                }
                // ACTION_DIAL only fills in the dialer and does not place the call, so no call
                // permission is needed.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + number));
                phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phoneIntent);
            } else if (ContactSearchAdapter.VIEW_NAME_MMS.equals(url)) {
                String number = contactInfo.getNumber();
                if ("null".equals(number) || "".equals(number)) {
                    return;
                }
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:" + number));
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(smsIntent);
            } else if (ContactSearchAdapter.VIEW_NAME_CONTACT.equals(url)) {
                // Opens the contact's card by appending its id to the contacts provider URI.
                Uri uri = Uri.parse("content://com.android.contacts/contacts/" + contactInfo.getId());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.OPEN_CONTACT);
            DataHubManager.getInstance(mActivity).log_search(DataHub.Search.OPEN_CONTACT);
        } else if (id == R.id.calllog_item
                || CalllogSearchAdapter.VIEW_NAME_CALL.equals(url)
                || CalllogSearchAdapter.VIEW_NAME_MMS.equals(url)) {
            if(mCalllogAdapter.data==null||position>=mCalllogAdapter.data.size())
                return;
            CalllogInfo calllogInfo = (CalllogInfo) mCalllogAdapter.data.get(position);
            if (CalllogSearchAdapter.VIEW_NAME_CALL.equals(url)) {
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + calllogInfo.getNumber()));
                phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phoneIntent);
            } else if (CalllogSearchAdapter.VIEW_NAME_MMS.equals(url)) {
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:" + calllogInfo.getNumber()));
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(smsIntent);
            }
            FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.OPEN_CALLLOG);
            DataHubManager.getInstance(mActivity).log_search(DataHub.Search.OPEN_CALLLOG);
        }
    }

    /**
     * Handles plain clicks by view id. The branches cover clearing history, the seven more rows,
     * the web and store shortcuts, leaving full-results mode and the blank area. The row and
     * not-found-panel variants of each shortcut share a branch, and any other id is only logged.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clears history in memory, wipes every key in the preferences file, and hides the history
        // area.
        if (id == R.id.history_clearall) {
            mHistoryLayout.setVisibility(GONE);
            historyQueryList.clear();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();
            FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.HISTORY_DEL);
            DataHubManager.getInstance(mActivity).log_search(DataHub.Search.HISTORY_DEL);
        } else if (id == R.id.app_more_layout) {
            // The first press on a more row expands the section in place. It clears the collapse
            // flag so updateCollapsedLayout keeps that state, and switches the label to the more
            // text. With M items or fewer the row is then hidden, since everything is listed. The
            // full-results stub is inflated ahead of time, and a press on an already expanded
            // adapter opens the full-screen list.
            if (mAppAdapter.isCollapsed()) {
                isCollapsedApp = false;
                if (mAppFullList != null
                        && mAppFullList.size() > AppSearchAdapter.MAX_LISTITEM_COUNT) {
                    mAppMoreTextView.setText(R.string.more);
                    mAppMoreImageView.setImageResource(R.drawable.ic_more);
                    mAppAdapter.setCollapsed(false);
                    mAppAdapter.notifyDataSetChanged();
                } else {
                    mAppMoreTextView.setText(R.string.more);
                    mAppMoreImageView.setImageResource(R.drawable.ic_more);
                    mAppAdapter.setCollapsed(false);
                    mAppAdapter.notifyDataSetChanged();
                    mAppMoreLayout.setVisibility(GONE);
                }
                initFullResults();
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.UNFOLD);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.UNFOLD);
            } else {
                enterFullResultsMode(R.layout.app_list_item);
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.MORE);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.MORE);
            }
        } else if (id == R.id.contact_more_layout) {
            if (mContactAdapter.isCollapsed()) {
                isCollapsedContact = false;
                if (mContactFullList != null
                        && mContactFullList.size() > ContactSearchAdapter.MAX_LISTITEM_COUNT) {
                    mContactMoreTextView.setText(R.string.more);
                    mContactMoreImageView.setImageResource(R.drawable.ic_more);
                    mContactAdapter.setCollapsed(false);
                    mContactAdapter.notifyDataSetChanged();
                } else {
                    mContactMoreTextView.setText(R.string.more);
                    mContactMoreImageView.setImageResource(R.drawable.ic_more);
                    mContactAdapter.setCollapsed(false);
                    mContactAdapter.notifyDataSetChanged();
                    mContactMoreLayout.setVisibility(GONE);
                }
                initFullResults();
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.UNFOLD);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.UNFOLD);
            } else {
                enterFullResultsMode(R.layout.contacts_list_item);
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.MORE);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.MORE);
            }
        } else if (id == R.id.mms_more_layout) {
            if (mMmsAdapter.isCollapsed()) {
                isCollapsedMms = false;
                if (mMmsFullList != null
                        && mMmsFullList.size() > MessageSearchAdapter.MAX_LISTITEM_COUNT) {
                    mMmsMoreTextView.setText(R.string.more);
                    mMmsMoreImageView.setImageResource(R.drawable.ic_more);
                    mMmsAdapter.setCollapsed(false);
                    mMmsAdapter.notifyDataSetChanged();
                } else {
                    mMmsMoreTextView.setText(R.string.more);
                    mMmsMoreImageView.setImageResource(R.drawable.ic_more);
                    mMmsAdapter.setCollapsed(false);
                    mMmsAdapter.notifyDataSetChanged();
                    mMmsMoreLayout.setVisibility(GONE);
                }
                initFullResults();
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.UNFOLD);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.UNFOLD);
            } else {
                enterFullResultsMode(R.layout.mms_list_item);
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.MORE);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.MORE);
            }
        } else if (id == R.id.calendar_more_layout) {
            if (mCalendarAdapter.isCollapsed()) {
                isCollapsedCalendar = false;
                if (mCalendarFullList != null
                        && mCalendarFullList.size() > CalendarSearchAdapter.MAX_LISTITEM_COUNT) {
                    mCalendarMoreTextView.setText(R.string.more);
                    mCalendarMoreImageView.setImageResource(R.drawable.ic_more);
                    mCalendarAdapter.setCollapsed(false);
                    mCalendarAdapter.notifyDataSetChanged();
                } else {
                    mCalendarMoreTextView.setText(R.string.more);
                    mCalendarMoreImageView.setImageResource(R.drawable.ic_more);
                    mCalendarAdapter.setCollapsed(false);
                    mCalendarAdapter.notifyDataSetChanged();
                    mCalendarMoreLayout.setVisibility(GONE);
                }
                initFullResults();
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.UNFOLD);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.UNFOLD);
            } else {
                enterFullResultsMode(R.layout.calendar_list_item);
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.MORE);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.MORE);
            }
        } else if (id == R.id.calllog_more_layout) {
            if (mCalllogAdapter.isCollapsed()) {
                isCollapsedCalllog = false;
                if (mCalllogFullList != null
                        && mCalllogFullList.size() > CalllogSearchAdapter.MAX_LISTITEM_COUNT) {
                    mCalllogMoreTextView.setText(R.string.more);
                    mCalllogMoreImageView.setImageResource(R.drawable.ic_more);
                    mCalllogAdapter.setCollapsed(false);
                    mCalllogAdapter.notifyDataSetChanged();
                } else {
                    mCalllogMoreTextView.setText(R.string.more);
                    mCalllogMoreImageView.setImageResource(R.drawable.ic_more);
                    mCalllogAdapter.setCollapsed(false);
                    mCalllogAdapter.notifyDataSetChanged();
                    mCalllogMoreLayout.setVisibility(GONE);
                }
                initFullResults();
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.UNFOLD);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.UNFOLD);
            } else {
                enterFullResultsMode(R.layout.calllog_list_item);
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.MORE);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.MORE);
            }
        } else if (id == R.id.file_more_layout) {
            if (mFileAdapter.isCollapsed()) {
                isCollapsedFiles = false;
                if (mFileFullList != null
                        && mFileFullList.size() > FileSearchAdapter.MAX_LISTITEM_COUNT) {
                    mFileMoreTextView.setText(R.string.more);
                    mFileMoreImageView.setImageResource(R.drawable.ic_more);
                    mFileAdapter.setCollapsed(false);
                    mFileAdapter.notifyDataSetChanged();
                } else {
                    mFileMoreTextView.setText(R.string.more);
                    mFileMoreImageView.setImageResource(R.drawable.ic_more);
                    mFileAdapter.setCollapsed(false);
                    mFileAdapter.notifyDataSetChanged();
                    mFileMoreLayout.setVisibility(GONE);
                }
                initFullResults();
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.UNFOLD);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.UNFOLD);
            } else {
                enterFullResultsMode(R.layout.file_list_item);
                // After entering full-screen files mode, the thumbnail loader starts on the
                // current file list.
                updateMediaThumbnail();
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.MORE);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.MORE);
            }
        } else if (id == R.id.settings_more_layout) {
            if (mSettingsAdapter.isCollapsed()) {
                isCollapsedSettings = false;
                if (mSettingsFullList != null
                        && mSettingsFullList.size() > SettingsSearchAdapter.MAX_LISTITEM_COUNT) {
                    mSettingsMoreTextView.setText(R.string.more);
                    mSettingsMoreImageView.setImageResource(R.drawable.ic_more);
                    mSettingsAdapter.setCollapsed(false);
                    mSettingsAdapter.notifyDataSetChanged();
                } else {
                    mSettingsMoreTextView.setText(R.string.more);
                    mSettingsMoreImageView.setImageResource(R.drawable.ic_more);
                    mSettingsAdapter.setCollapsed(false);
                    mSettingsAdapter.notifyDataSetChanged();
                    mSettingsMoreLayout.setVisibility(GONE);
                }
                initFullResults();
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.UNFOLD);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.UNFOLD);
            } else {
                enterFullResultsMode(R.layout.settings_list_item);
                FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.MORE);
                DataHubManager.getInstance(mActivity).log_search(DataHub.Search.MORE);
            }
        } else if (id == R.id.web_search_layout || id == R.id.web_full_search_text) {
            // The query is URL-encoded as UTF-8 before being appended, so a b&c becomes a+b%26c.
            // The raw query is used only if the encoding is reported as unsupported.
            Uri uri;
            try{
                uri = Uri.parse("http://www.google.com/search?q="+ URLEncoder.encode(mLastSearchQuery, "UTF-8"));
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
                uri = Uri.parse("http://www.google.com/search?q="+mLastSearchQuery);
            }
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // If the browser package named here is installed, the intent is pinned to it.
                // Otherwise NameNotFoundException is caught, and any app that handles the URL may
                // open it.
                PackageManager pm = getContext().getPackageManager();
                if (pm.getApplicationInfo("com.android.chrome", 0) != null) {
                    intent.setPackage("com.android.chrome");
                }
            } catch (PackageManager.NameNotFoundException ex) {
                Log.w(TAG, "Unable to get info about chrome", ex);
            }
            startActivity(intent);
            FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.GO_WEB);
            DataHubManager.getInstance(mActivity).log_search(DataHub.Search.GO_WEB);
        } else if (id == R.id.playstore_search_layout || id == R.id.playstore_full_search_text) {
            try {
                Intent intent = Intent.parseUri("market://search", 0);
                if (!TextUtils.isEmpty(mLastSearchQuery)) {
                    intent.setData(intent.getData().buildUpon()
                            .appendQueryParameter("q", mLastSearchQuery)
                            .build());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.toast_playstore_no_installed, Toast.LENGTH_SHORT).show();
                Log.e(TAG, e.toString());
            }
            FireBaseManager.getInstance(mActivity).log_search(FireBase.Search.GO_APP_STORE);
            DataHubManager.getInstance(mActivity).log_search(DataHub.Search.GO_APP_STORE);
        } else if (id == R.id.mode_exit) {
            exitFullResultsMode();
            // After leaving full mode, the search is re-run only when shouldRefreshSearchResult is
            // set.
            if (mSearchContainer != null && shouldRefreshSearchResult) {
                mSearchContainer.refreshSearchResult();
            }
        } else if (id == R.id.blank_view) {
            // A tap on the blank area goes back only when no sections and no external-search rows
            // are showing.
            if (mListener != null && isQueryEmpty())
                mListener.onBack();
        } else {
            Log.e(TAG, "unresolved click event in search layout");
        }
    }

    /**
     * True when each section and both external-search rows are either not built or GONE; INVISIBLE
     * counts as showing. The query text itself is never read here, only what is displayed.
     */
    private boolean isQueryEmpty() {
        if ((mAppLayout == null || mAppLayout.getVisibility() == GONE)
                && (mContactLayout == null || mContactLayout.getVisibility() == GONE)
                && (mMmsLayout == null || mMmsLayout.getVisibility() == GONE)
                && (mCalendarLayout == null || mCalendarLayout.getVisibility() == GONE)
                && (mCalllogLayout == null || mCalllogLayout.getVisibility() == GONE)
                && (mFileLayout == null || mFileLayout.getVisibility() == GONE)
                && (mSettingsLayout == null || mSettingsLayout.getVisibility() == GONE)
                && (mExSearchLayout == null || mExSearchLayout.getVisibility() == GONE)
                && (mExFullSearchLayout == null || mExFullSearchLayout.getVisibility() == GONE)) {
            return true;
        }

        return false;
    }

    /**
     * Initialises the container with this layout and gives it focus so typing goes to it. It then
     * sets the leading search icon: white on Nougat and later, black before that.
     */
    private void initSearchContainer() {
        mSearchContainer = (SearchContainerLayout) findViewById(R.id.search_container);
        mSearchContainer.initialize(this);
        mSearchContainer.setFocusable(true);
        mSearchContainer.setClickable(true);
        mSearchContainer.requestFocus();
        mSearchContainer.setTopLayout(this);

        EditText searchView = (EditText) findViewById(R.id.search_view);
        if (VersionTools.ATLEAST_NOUGAT) {
            Drawable defaultIcon = getResources().getDrawable(R.drawable.ic_search_white, null);
            float searchViewIconSize = getResources().getDimension(R.dimen.search_view_drawable_size);
            // setCompoundDrawablesRelative draws with the drawable's existing bounds, so the
            // bounds are first set to a square of the configured size.
            defaultIcon.setBounds(0, 0, (int) searchViewIconSize, (int) searchViewIconSize);
            searchView.setCompoundDrawablesRelative(defaultIcon, null, null, null);
        } else {
            Drawable defaultIcon = getResources().getDrawable(R.drawable.ic_search_black, null);
            float searchViewIconSize = getResources().getDimension(R.dimen.search_view_drawable_size);
            defaultIcon.setBounds(0, 0, (int) searchViewIconSize, (int) searchViewIconSize);
            searchView.setCompoundDrawablesRelative(defaultIcon, null, null, null);
        }
    }

    /**
     * Must be called after inflation, because it passes the listener on to mSearchContainer.
     */
    public void setBackListener(BackListener listener) {
        this.mListener = listener;
        mSearchContainer.setBackListener(listener);
    }

    /**
     * Shares the container's scroll-press listener with the scroll view, so mSearchContainer must
     * already be set.
     */
    private void initScrollView() {
        scrollView = (SpringScrollView) findViewById(R.id.search_content);
        scrollView.setOnScrollPressListener(mSearchContainer.getOnScrollPressListener());
    }

    public void setAppSuggestView(View mSuggestApp) {
        this.mAppSuggestView = mSuggestApp;
    }

    /**
     * Both this and showSuggestApp do nothing until setAppSuggestView has been called.
     */
    public void hideSuggestApp() {
        if (mAppSuggestView != null)
            mAppSuggestView.setVisibility(GONE);
    }

    public void showSuggestApp() {
        if (mAppSuggestView != null)
            mAppSuggestView.setVisibility(VISIBLE);
    }

    /**
     * Suggested apps are shown only when asked for and nothing else is displayed; any other
     * combination hides them.
     */
    public void onSuggestAppVisibilityChange(boolean visible) {
        if (isQueryEmpty() && visible ) {
            showSuggestApp();
        } else {
            hideSuggestApp();
        }
    }

    /**
     * Taken from the container in initHistory. A tapped history chip passes its text back through
     * it.
     */
    SearchUiManager.OnHistoryClickListener onHistoryClickListener;

    /**
     * Lays out history chips on a 100-span grid, with each chip's span taken from its measured
     * text width, so several short entries share a row. Preferences and the adapter are set up
     * here before the first showHistory.
     */
    private void initHistory() {
        scaleTextView = new TextView(mActivity);
        mHistoryLayout = (LinearLayout) findViewById(R.id.history_layout);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 100);
        int horizontalSpace = (int) getResources().getDimension(R.dimen.history_item_margin_horizontal);
        int verticalSpace = (int) getResources().getDimension(R.dimen.history_item_margin_vertical);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter's data directly, so it must hold the list currently being laid
                // out.
                HistoryInfo info = (HistoryInfo) mHistoryAdapter.data.get(position);
                String text = info.getText();
                float length = scaleTextView.getPaint().measureText(text);

                // Width in text-size units times 3.5, plus 14. A text 4 text sizes wide gives 4 *
                // 3.5 + 14 = 28 spans, so three such chips fit in one row. Any value reaching 100
                // is capped at 99.
                int spans = (int) ((length / scaleTextView.getTextSize() * 3.5) + 14);
                if (spans >= 100) {
                    spans = 99;
                }
                return spans;
            }
        });
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.history_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(horizontalSpace, verticalSpace));
        ImageView mClearAll = (ImageView) findViewById(R.id.history_clearall);

        mHistoryAdapter = new HistoryAdapter(getContext(), R.layout.history_list_item, null);
        mRecyclerView.setAdapter(mHistoryAdapter);
        // Must be assigned before showHistory, which returns early while it is null.
        sharedPreferences = getContext().getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);
        showHistory();
        onHistoryClickListener = mSearchContainer.getHistoryClickListener();
        mHistoryAdapter.setOnItemClickListner(this);
        mClearAll.setOnClickListener(this);

    }

    /**
     * Saves history when an ancestor, not this layout itself, turns INVISIBLE; GONE does not
     * trigger a save.
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        if(visibility == View.INVISIBLE && !(changedView instanceof SearchLayout)){
            saveHistory();
        }
    }

    /**
     * Adds the same horizontal margin on both sides and the same vertical margin above and below
     * every chip. The gap between neighbours is therefore twice the configured value.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spaceHorizontal;
        private int spaceVertical;

        SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
            this.spaceHorizontal = horizontalSpace;
            this.spaceVertical = verticalSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spaceHorizontal;
            outRect.right = spaceHorizontal;
            outRect.bottom = spaceVertical;
            outRect.top = spaceVertical;
        }
    }

    /**
     * Schedules the teardown after at least 10 seconds, replacing any pending one. clearList(3000)
     * waits 10000 ms, and clearList(15000) waits 15000 ms.
     */
    public void clearList(long delay) {
        cancelClearList();
        if (delay <= 10 * 1000) {
            delay = 10 * 1000;
        }
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CLEAR_LIST), delay);
    }

    /**
     * Removes any pending MSG_CLEAR_LIST, so no teardown runs until clearList is called again.
     */
    public void cancelClearList() {
        mHandler.removeMessages(MSG_CLEAR_LIST);
    }

    /**
     * Reloads history from keys "0" upward and stops at the first missing or empty value, so
     * entries after a gap are never read. With no entries the history area is hidden, and the
     * adapter keeps its previous data.
     */
    public void readHistory() {
        historyQueryList.clear();
        for (int i = 0; i < HISTORY_MAX_SIZE; i++) {
            String history = sharedPreferences.getString(String.valueOf(i), "");
            if ("".equals(history)) {
                break;
            }
            HistoryInfo info = new HistoryInfo(history, 0);
            historyQueryList.add(info);
        }
        if (historyQueryList.size() == 0) {
            mHistoryLayout.setVisibility(GONE);
        } else {
            mHistoryAdapter.setData(historyQueryList);
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rewrites the whole file with the current query at key "0", followed by the earlier entries
     * in order minus any equal to the query. History [b, a, c] with query a becomes 0=a, 1=b, 2=c.
     * With eight stored entries and a new query, nine keys are written, and readHistory reads only
     * the first eight.
     */
    public void saveHistory() {
        if ("".equals(mLastSearchQuery)) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.putString(String.valueOf(0), mLastSearchQuery);
        int editIndex = 1;
        for (int i = 0; i < historyQueryList.size(); i++) {
            final String historyText = historyQueryList.get(i).getText();
            if (!mLastSearchQuery.equals(historyText)) {
                editor.putString(String.valueOf(editIndex), historyQueryList.get(i).getText());
                editIndex++;
            }
        }
        editor.apply();
    }

    public void hideHistory() {
        if (mHistoryLayout != null) {
            mHistoryLayout.setVisibility(GONE);
        }
    }

    /**
     * Rereads history and shows the area when it has entries; does nothing before initHistory has
     * set the preferences.
     */
    public void showHistory() {
        if (sharedPreferences == null) {
            return;
        }
        readHistory();
        if (mHistoryAdapter.data != null && mHistoryAdapter.data.size() > 0) {
            mHistoryLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * init ui after data ready
     */
    private void initApp() {
        // Builds the section only once. Later calls return here until MSG_CLEAR_LIST nulls the
        // field, after which the section is built again.
        if (mAppLayout != null) {
            return;
        }
        mAppLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.app_layout, null, false);
        // The insertion index is one plus the number of already built sections with a lower slot.
        // Marking this slot afterwards makes later sections with higher slots land after this one,
        // whatever order the results arrive in.
        mContentLayout.addView(mAppLayout, getPositionIndex(LIST_POSITION_APP));
        listPositions[LIST_POSITION_APP] = 1;
        // Inflating with a null root leaves no params from the XML, so the params assigned by
        // addView are copied and given the bottom margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mAppLayout.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_bottom_margin));
        mAppLayout.setLayoutParams(layoutParams);
        // A non-scrolling manager keeps the section list from scrolling on its own inside the
        // outer scroll view.
        linearLayoutManager = new NoScrollLinearLayoutManager(getContext());
        // Looked up only after addView, because the inflated section's children can be found
        // through this layout only once it is in the tree.
        mAppRecyclerView = (RecyclerView) findViewById(R.id.app_search_recycler_view);
        mAppRecyclerView.setLayoutManager(linearLayoutManager);

        mAppMoreLayout = (LinearLayout) findViewById(R.id.app_more_layout);
        mAppMoreTextView = (TextView) findViewById(R.id.app_more_text);
        mAppMoreImageView = (ImageView) findViewById(R.id.app_more_image);

        mAppAdapter = new AppSearchAdapter(getContext(), R.layout.app_list_item, null);
        mAppAdapter.setOnItemClickListner(this);
        mAppRecyclerView.setAdapter(mAppAdapter);

        mAppMoreLayout.setOnClickListener(this);
    }

    private void initContact() {
        // Same lazy build as initApp for slot 2. The section is placed after the app section when
        // that exists.
        if (mContactLayout != null) {
            return;
        }
        mContactLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.contact_layout, null, false);
        // The insertion index counts the leading child and the app section if it has been built.
        mContentLayout.addView(mContactLayout, getPositionIndex(LIST_POSITION_CONTACT));
        listPositions[LIST_POSITION_CONTACT] = 1;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mContactLayout.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_bottom_margin));
        mContactLayout.setLayoutParams(layoutParams);
        linearLayoutManager = new NoScrollLinearLayoutManager(getContext());
        mContactRecyclerView = (RecyclerView) findViewById(R.id.contact_search_recycler_view);
        mContactRecyclerView.setLayoutManager(linearLayoutManager);

        mContactMoreLayout = (LinearLayout) findViewById(R.id.contact_more_layout);
        mContactMoreTextView = (TextView) findViewById(R.id.contact_more_text);
        mContactMoreImageView = (ImageView) findViewById(R.id.contact_more_image);

        mContactAdapter = new ContactSearchAdapter(getContext(), R.layout.contacts_list_item, null);
        mContactAdapter.setOnItemClickListner(this);
        mContactRecyclerView.setAdapter(mContactAdapter);

        mContactMoreLayout.setOnClickListener(this);
    }

    private void initMms() {
        // Same lazy build as initApp for slot 3, placed after any built app and contact sections.
        if (mMmsLayout != null) {
            return;
        }
        mMmsLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.mms_layout, null, false);
        mContentLayout.addView(mMmsLayout, getPositionIndex(LIST_POSITION_MMS));
        listPositions[LIST_POSITION_MMS] = 1;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mMmsLayout.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_bottom_margin));
        mMmsLayout.setLayoutParams(layoutParams);
        linearLayoutManager = new NoScrollLinearLayoutManager(getContext());
        mMmsRecyclerView = (RecyclerView) findViewById(R.id.mms_search_recycler_view);
        mMmsRecyclerView.setLayoutManager(linearLayoutManager);

        mMmsMoreLayout = (LinearLayout) findViewById(R.id.mms_more_layout);
        mMmsMoreTextView = (TextView) findViewById(R.id.mms_more_text);
        mMmsMoreImageView = (ImageView) findViewById(R.id.mms_more_image);

        mMmsAdapter = new MessageSearchAdapter(getContext(), R.layout.mms_list_item, null);
        mMmsAdapter.setOnItemClickListner(this);
        mMmsRecyclerView.setAdapter(mMmsAdapter);

        mMmsMoreLayout.setOnClickListener(this);
    }

    private void initCalendar() {
        // Same lazy build as initApp for slot 4, placed after any built sections in slots 1 to 3.
        if (mCalendarLayout != null) {
            return;
        }
        mCalendarLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.calendar_layout, null, false);
        mContentLayout.addView(mCalendarLayout, getPositionIndex(LIST_POSITION_CALENDAR));
        listPositions[LIST_POSITION_CALENDAR] = 1;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mCalendarLayout.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_bottom_margin));
        mCalendarLayout.setLayoutParams(layoutParams);
        linearLayoutManager = new NoScrollLinearLayoutManager(getContext());
        mCalendarRecyclerView = (RecyclerView) findViewById(R.id.calendar_search_recycler_view);
        mCalendarRecyclerView.setLayoutManager(linearLayoutManager);

        mCalendarMoreLayout = (LinearLayout) findViewById(R.id.calendar_more_layout);
        mCalendarMoreTextView = (TextView) findViewById(R.id.calendar_more_text);
        mCalendarMoreImageView = (ImageView) findViewById(R.id.calendar_more_image);

        mCalendarAdapter = new CalendarSearchAdapter(getContext(), R.layout.calendar_list_item, null);
        mCalendarAdapter.setOnItemClickListner(this);
        mCalendarRecyclerView.setAdapter(mCalendarAdapter);

        mCalendarMoreLayout.setOnClickListener(this);
    }

    private void initCalllog() {
        // Same lazy build as initApp for slot 5, placed after any built sections in slots 1 to 4.
        if (mCalllogLayout != null) {
            return;
        }
        mCalllogLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.calllog_layout, null, false);
        mContentLayout.addView(mCalllogLayout, getPositionIndex(LIST_POSITION_CALLLOG));
        listPositions[LIST_POSITION_CALLLOG] = 1;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mCalllogLayout.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_bottom_margin));
        mCalllogLayout.setLayoutParams(layoutParams);
        linearLayoutManager = new NoScrollLinearLayoutManager(getContext());
        mCalllogRecyclerView = (RecyclerView) findViewById(R.id.calllog_search_recycler_view);
        mCalllogRecyclerView.setLayoutManager(linearLayoutManager);

        mCalllogMoreLayout = (LinearLayout) findViewById(R.id.calllog_more_layout);
        mCalllogMoreTextView = (TextView) findViewById(R.id.calllog_more_text);
        mCalllogMoreImageView = (ImageView) findViewById(R.id.calllog_more_image);

        mCalllogAdapter = new CalllogSearchAdapter(getContext(), R.layout.calllog_list_item, null);
        mCalllogAdapter.setOnItemClickListner(this);
        mCalllogRecyclerView.setAdapter(mCalllogAdapter);

        mCalllogMoreLayout.setOnClickListener(this);
    }

    private void initFile() {
        // Same lazy build as initApp for slot 6, placed after any built sections in slots 1 to 5.
        if (mFileLayout != null) {
            return;
        }
        mFileLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.file_layout, null, false);
        mContentLayout.addView(mFileLayout, getPositionIndex(LIST_POSITION_FILE));
        listPositions[LIST_POSITION_FILE] = 1;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mFileLayout.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_bottom_margin));
        mFileLayout.setLayoutParams(layoutParams);
        linearLayoutManager = new NoScrollLinearLayoutManager(getContext());
        mFileRecyclerView = (RecyclerView) findViewById(R.id.file_search_recycler_view);
        mFileRecyclerView.setLayoutManager(linearLayoutManager);

        mFileMoreLayout = (LinearLayout) findViewById(R.id.file_more_layout);
        mFileMoreTextView = (TextView) findViewById(R.id.file_more_text);
        mFileMoreImageView = (ImageView) findViewById(R.id.file_more_image);

        mFileAdapter = new FileSearchAdapter(getContext(), R.layout.file_list_item, null);
        mFileAdapter.setOnItemClickListner(this);
        mFileRecyclerView.setAdapter(mFileAdapter);

        mFileMoreLayout.setOnClickListener(this);
    }
    /**
     * Looks up a file path in the external MediaStore files table and returns its content URI, so
     * id 42 gives the files URI with /42 appended. It returns null when no row matches, the id is
     * 0, or the query throws, and the cursor is closed on every path.
     */
    public Uri getItemContentUri(Context context, String path) {
        Cursor c = null;
        final String filePath = path;
        Uri result = null;
        String[] columns = new String[]{MediaStore.Files.FileColumns._ID};
        String where = MediaStore.Images.Media.DATA + " = ?";
        Uri contentUri = MediaStore.Files.getContentUri("external");
        // Grants the named media provider package read access to the files URI before the query
        // runs.
        context.grantUriPermission("com.android.providers.media.MediaProvider", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            c = context.getContentResolver().query(contentUri, columns, where,
                    new String[]{filePath}, null);

            if (c != null && c.moveToNext()) {
                int id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                if (id != 0) {
                    final Uri uri = contentUri;
                    result = Uri.withAppendedPath(uri, String.valueOf(c.getLong(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))));
                }
            }
        } catch (Exception e) {
            // Fall back to a null result; the caller uses the FileProvider uri instead.
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    /**
     * Queries an init URI on the settings search provider, discards the result and closes the
     * cursor. If no provider answers, query returns null and nothing happens; any exception
     * propagates to initLayout's catch.
     */
    private void initSettingsDatabase() {
        Uri uri = Uri.parse("content://com.android.settings.search/init");
        Cursor c = mActivity.getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            c.close();
        }
    }

    private void initSettings() {
        // Same lazy build as initApp for slot 7, placed after every other section that has been
        // built.
        if (mSettingsLayout != null) {
            return;
        }
        mSettingsLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.settings_layout, null, false);
        mContentLayout.addView(mSettingsLayout, getPositionIndex(LIST_POSITION_SETTINGS));
        listPositions[LIST_POSITION_SETTINGS] = 1;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mSettingsLayout.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_bottom_margin));
        mSettingsLayout.setLayoutParams(layoutParams);
        linearLayoutManager = new NoScrollLinearLayoutManager(getContext());
        mSettingsRecyclerView = (RecyclerView) findViewById(R.id.settings_search_recycler_view);
        mSettingsRecyclerView.setLayoutManager(linearLayoutManager);

        mSettingsMoreLayout = (LinearLayout) findViewById(R.id.settings_more_layout);
        mSettingsMoreTextView = (TextView) findViewById(R.id.settings_more_text);
        mSettingsMoreImageView = (ImageView) findViewById(R.id.settings_more_image);

        mSettingsAdapter = new SettingsSearchAdapter(getContext(), R.layout.settings_list_item, null);
        mSettingsAdapter.setOnItemClickListner(this);
        mSettingsRecyclerView.setAdapter(mSettingsAdapter);

        mSettingsMoreLayout.setOnClickListener(this);
    }

    /**
     * Connects both forms of the web and store shortcuts to onClick: the row shown with results
     * and the text inside the not-found panel. onClick treats each pair the same way.
     */
    private void initExSearch() {
        mExSearchLayout = (LinearLayout) findViewById(R.id.ex_search_layout);
        LinearLayout webSearch = (LinearLayout) findViewById(R.id.web_search_layout);
        webSearch.setOnClickListener(this);
        LinearLayout playStoreSearch = (LinearLayout) findViewById(R.id.playstore_search_layout);
        playStoreSearch.setOnClickListener(this);
        mExFullSearchLayout = (LinearLayout) findViewById(R.id.ex_full_search_layout);
        mExSearchTextView = (TextView) findViewById(R.id.not_found_text);
        TextView webSearchText = (TextView) findViewById(R.id.web_full_search_text);
        webSearchText.setOnClickListener(this);
        TextView playStoreSearchText = (TextView) findViewById(R.id.playstore_full_search_text);
        playStoreSearchText.setOnClickListener(this);
    }

    /**
     * Refuses vertical scrolling, so a section's recycler never scrolls by itself and drags go to
     * the surrounding scroll view.
     */
    private class NoScrollLinearLayoutManager extends LinearLayoutManager {

        NoScrollLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    /**
     * -1 when no full-screen list is open; otherwise the section code 0 to 6, the same codes
     * updateData uses.
     */
    private int mFullResultsType = -1;

    /**
     * Scrolling manager for the full-screen list, also read by isFullResultOnTop to find the first
     * visible row.
     */
    LinearLayoutManager fullResultLayoutManager;

    public int getFullResultsType() {
        return mFullResultsType;
    }

    private void initFullResultsStub() {
        mFullLayoutViewViewStub = (ViewStub) findViewById(R.id.viewstub_full_results_layout);
    }

    /**
     * Inflates the full-results stub on first use and leaves it hidden. A non-null mFullLayout
     * marks this as done, since a ViewStub can be inflated only once.
     */
    private void initFullResults() {
        if (mFullLayout != null) {
            return;
        }
        mFullLayoutViewViewStub.inflate();
        mFullLayout = (LinearLayout) findViewById(R.id.full_results_layout);
        mFullLayout.setVisibility(View.GONE);
        fullResultLayoutManager = new LinearLayoutManager(getContext());
        mFullRecyclerView = (RecyclerView) findViewById(R.id.full_search_recycler_view);
        mFullRecyclerView.setLayoutManager(fullResultLayoutManager);

        mModeExitImageView = (ImageView) findViewById(R.id.mode_exit);
        mModeExitImageView.setOnClickListener(this);
        mFullTitleTextView = (TextView) findViewById(R.id.full_search_title);
    }

    /**
     * Opens the full-screen list for the section whose row layout is passed. It builds a new
     * adapter in full mode over that section's stored full list. A layout that matches no section
     * returns without any change.
     */
    private void enterFullResultsMode(int viewResId) {
        if (mFullLayout == null) {
            initFullResults();
        }
        if (viewResId == R.layout.app_list_item) {
            mFullResultsType = 0;
            mFullTitleTextView.setText(R.string.title_apps);
            mFullAdapter = new AppSearchAdapter(getContext(), viewResId, null);
            mFullAdapter.setOnItemClickListner(this);
            ((AppSearchAdapter) mFullAdapter).setFullSearchAdapter(true);
            mFullAdapter.setData(mAppFullList);
        } else if (viewResId == R.layout.contacts_list_item) {
            mFullResultsType = 1;
            mFullTitleTextView.setText(R.string.title_contacts);
            mFullAdapter = new ContactSearchAdapter(getContext(), viewResId, null);
            mFullAdapter.setOnItemClickListner(this);
            ((ContactSearchAdapter) mFullAdapter).setFullSearchAdapter(true);
            mFullAdapter.setData(mContactFullList);
        } else if (viewResId == R.layout.mms_list_item) {
            mFullResultsType = 2;
            mFullTitleTextView.setText(R.string.title_messages);
            mFullAdapter = new MessageSearchAdapter(getContext(), viewResId, null);
            mFullAdapter.setOnItemClickListner(this);
            ((MessageSearchAdapter) mFullAdapter).setFullSearchAdapter(true);
            mFullAdapter.setData(mMmsFullList);
        } else if (viewResId == R.layout.calendar_list_item) {
            mFullResultsType = 3;
            mFullTitleTextView.setText(R.string.title_calendar);
            mFullAdapter = new CalendarSearchAdapter(getContext(), viewResId, null);
            mFullAdapter.setOnItemClickListner(this);
            ((CalendarSearchAdapter) mFullAdapter).setFullSearchAdapter(true);
            mFullAdapter.setData(mCalendarFullList);
        } else if (viewResId == R.layout.calllog_list_item) {
            mFullResultsType = 4;
            mFullTitleTextView.setText(R.string.title_calllogs);
            mFullAdapter = new CalllogSearchAdapter(getContext(), viewResId, null);
            mFullAdapter.setOnItemClickListner(this);
            ((CalllogSearchAdapter) mFullAdapter).setFullSearchAdapter(true);
            mFullAdapter.setData(mCalllogFullList);
        } else if (viewResId == R.layout.file_list_item) {
            mFullResultsType = 5;
            mFullTitleTextView.setText(R.string.title_files);
            mFullAdapter = new FileSearchAdapter(getContext(), viewResId, null);
            mFullAdapter.setOnItemClickListner(this);
            ((FileSearchAdapter) mFullAdapter).setFullSearchAdapter(true);
            mFullAdapter.setData(mFileFullList);
        } else if (viewResId == R.layout.settings_list_item) {
            mFullResultsType = 6;
            mFullTitleTextView.setText(R.string.title_settings);
            mFullAdapter = new SettingsSearchAdapter(getContext(), viewResId, null);
            mFullAdapter.setOnItemClickListner(this);
            ((SettingsSearchAdapter) mFullAdapter).setFullSearchAdapter(true);
            mFullAdapter.setData(mSettingsFullList);
        } else {
            return;
        }
        // Recovers the recycler after MSG_CLEAR_LIST nulled the field. mFullLayout survives that
        // message, so initFullResults does not rebuild it.
        if (mFullRecyclerView == null) {
            mFullRecyclerView = (RecyclerView) findViewById(R.id.full_search_recycler_view);
            mFullRecyclerView.setLayoutManager(fullResultLayoutManager);
        }
        mFullRecyclerView.setAdapter(mFullAdapter);
        showFullResults();
        mFullAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the main list and search box and shows the full layout. The layout slides in from the
     * right edge over 150 ms, from translationX equal to the view width down to 0, and then the
     * system bars are switched.
     */
    private void showFullResults() {
        scrollView.setVisibility(GONE);
        mSearchContainer.setVisibility(GONE);
        mFullLayout.setVisibility(View.VISIBLE);
        mModeExitImageView.setVisibility(View.VISIBLE);
        ObjectAnimator fullLayoutAnimation = ObjectAnimator.ofFloat(mFullLayout, "translationX", getWidth(), 0);
        fullLayoutAnimation.setDuration(150);
        fullLayoutAnimation.start();
        // Must come after mFullLayout is made VISIBLE, because initSystemUIforFullResultsMode
        // returns early otherwise.
        initSystemUIforFullResultsMode();
    }

    /**
     * Does nothing unless the full-screen list is showing. Otherwise it restores the main views
     * and clears mFullResultsType so updateData accepts app results again. It also restores the
     * system bars and stops the thumbnail loader.
     */
    public void exitFullResultsMode() {
        if (mFullLayout == null || mFullLayout.getVisibility() != VISIBLE)
            return;
        {
            scrollView.setVisibility(VISIBLE);
            mSearchContainer.setVisibility(VISIBLE);
            mFullLayout.setVisibility(View.GONE);
            mFullResultsType = -1;
            resetSystemUI();
            stopMediaUpdateThread();
        }
    }

    public boolean isInFullResultsMode() {
        return mFullLayout != null && mFullLayout.getVisibility() == VISIBLE;
    }

    /**
     * Window bar colours and system UI flags saved by initSystemUIforFullResultsMode and put back
     * by resetSystemUI.
     */
    private int mStatusBarColor;
    private int mNavigationBarColor;
    private int mSystemUiVisibility;

    /**
     * Saves the bar colours and flags, then sets white bars with dark icons; the light navigation
     * flag is added only from Oreo. If both bars are already white, it returns without saving and
     * earlier values stay. FLAG_TRANSLUCENT_STATUS is cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, because bar colours take effect only with those
     * flags.
     */
    public void initSystemUIforFullResultsMode() {
        if (mFullLayout == null || mFullLayout.getVisibility() != VISIBLE)
            return;
        Window window = mActivity.getWindow();
        if (window.getStatusBarColor() == Color.WHITE
                && window.getNavigationBarColor() == Color.WHITE) {
            return;
        }
        int flags = window.getDecorView().getSystemUiVisibility();
        mStatusBarColor = window.getStatusBarColor();
        mNavigationBarColor = window.getNavigationBarColor();
        mSystemUiVisibility = flags;
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }

        window.getDecorView().setSystemUiVisibility(flags);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        window.setNavigationBarColor(Color.WHITE);
    }

    /**
     * Restores the saved colours and flags through mActivity's window, so it needs a layout that
     * has not gone through onDestroy.
     */
    public void resetSystemUI() {
        Window window = mActivity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setStatusBarColor(mStatusBarColor);
        window.setNavigationBarColor(mNavigationBarColor);
        window.getDecorView().setSystemUiVisibility(mSystemUiVisibility);
    }

    private boolean shouldRefreshSearchResult = false;

    /**
     * Callback for leaving search, set through setBackListener and also given to the container. In
     * this class it fires on a blank-area tap when nothing is displayed.
     */
    public interface BackListener {
        void onBack();
    }

    /**
     * True when the full-screen list shows position 0 with its top edge exactly at the list's top,
     * meaning there is no scroll offset.
     */
    private boolean isFullResultOnTop() {
        return mFullLayout.getVisibility() == VISIBLE
                && fullResultLayoutManager.findFirstVisibleItemPosition() == 0
                && mFullRecyclerView.getChildAt(0).getTop() == 0;
    }

    /**
     * Background thread that fills file thumbnails. updateMediaThumbnail replaces it, and
     * stopMediaUpdateThread interrupts it.
     */
    private Thread mMediaUpdateThread;

    /**
     * Loads micro thumbnails for image and video files on a background thread and asks the handler
     * to redraw the full-screen list as they arrive. The previous loader is interrupted first and
     * exits at its next loop check.
     */
    private void updateMediaThumbnail() {
        stopMediaUpdateThread();
        // Snapshot taken on the calling thread so later clears of the shared list do not affect
        // the loop below.
        final ArrayList<? extends BaseInfo> source = mFileFullList;
        final ArrayList<BaseInfo> fileList = source == null ? null : new ArrayList<BaseInfo>(source);
        mMediaUpdateThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // A null file list means there is nothing to load, and the thread ends at once.
                if (fileList == null)
                    return;
                final int listSize = fileList.size();
                // Starts at index 10, so the first ten entries are never loaded by this thread.
                for (int i = 10; i < listSize; i++) {
                    //if data changed, just return
                    if (source != mFileFullList || listSize != source.size() || Thread.currentThread().isInterrupted())
                        return;
                    // Interruption is checked between items only, so a thumbnail already being
                    // fetched finishes before the loop stops.
                    FileInfo info = (FileInfo) fileList.get(i);
                    if (info.getBitmap() != null)
                        continue;
                    long id = info.getId();
                    String type = info.getMimeType();
                    if (!TextUtils.isEmpty(type) && type.startsWith("image/")) {
                        // Thumbnails are looked up by the file's MediaStore row id. Entries with
                        // any other or an empty MIME type get no bitmap, and later runs try them
                        // again.
                        info.setBitmap( MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), id,
                                MediaStore.Images.Thumbnails.MICRO_KIND, null) );
                    } else if (!TextUtils.isEmpty(type) && type.startsWith("video/")) {
                        info.setBitmap(MediaStore.Video.Thumbnails.getThumbnail(getContext().getContentResolver(), id,
                                MediaStore.Video.Thumbnails.MICRO_KIND, null));
                    }
                    // Redraws are batched: with 45 files, messages are sent at i = 20, 40 and 44,
                    // the last item.
                    if (i % 20 == 0 || i == listSize - 1) {
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_FULLRESULT_INVALIDATE));
                    }
                }
            }
        });
        mMediaUpdateThread.start();
    }

    /**
     * interrupt only sets the flag that the loader checks before each item. It does not wait for
     * the thread to end.
     */
    public void stopMediaUpdateThread() {
        if (mMediaUpdateThread != null)
            mMediaUpdateThread.interrupt();
    }
}
