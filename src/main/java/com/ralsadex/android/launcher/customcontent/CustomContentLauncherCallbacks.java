/*
 * Connects the launcher activity to a LauncherClient that loads content cards for a custom page to
 * the left, and shows those cards in a RecyclerView. Lifecycle calls are forwarded to the client,
 * and the started and resumed state is kept so a new client can be brought up to date.
 * populateCustomContentContainer inflates the panel on a pool thread, wires up the list and search
 * bar on the main thread, adds the page and posts a load to the worker looper. Client callbacks
 * swap in the loaded list and post a message that refreshes the adapter on the main thread and
 * replays any show that arrived early. Showing requires at least two cards, granted permissions
 * and the started state, and the display preference recreates the content when it flips.
 */
package com.ralsadex.android.launcher.customcontent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherApplication;
import com.ralsadex.android.launcher.LauncherCallbacks;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.SettingsActivity;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.common_lib.PermissionUtil;
import com.ralsadex.android.launcher.customcontent.view.CustomContentAdapter;
import com.ralsadex.android.launcher.customcontent.view.CustomContentContainerView;
import com.ralsadex.android.launcher.customcontent.view.CustomContentRecyclerView;
import com.ralsadex.android.launcher.customcontent.view.CustomRecyclerTouchHelper;
import com.ralsadex.android.launcher.customcontent.view.OnRecyclerItemClickListener;
import com.ralsadex.android.launcher.datahub.DataHub;
import com.ralsadex.android.launcher.datahub.DataHubManager;
import com.ralsadex.android.launcher.util.ComponentKeyMapper;
import com.ralsadex.android.launcherclient.LauncherClient;
import com.ralsadex.android.launcherclient.LauncherClientManager;
import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;
import com.ralsadex.android.launcherfirebase.FireBase;
import com.ralsadex.android.launcherfirebase.FireBaseManager;
import com.tct.common.concurrent.AsyncTaskExecutors;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as launcher callbacks, preference listener, client model callback and
 * edit-click handler, so it owns the card list, the adapter and the permission flow; onDestroy
 * unregisters the preference listener and drops queued work.
 */
@Keep
public class CustomContentLauncherCallbacks implements
        LauncherCallbacks, SharedPreferences.OnSharedPreferenceChangeListener,
        LauncherClientManager.ModelCallbacks, CustomContentAdapter.OnEditItemClick {

    /**
     * Boolean preference that turns the custom page on or off; getClientOptions reads it with a
     * default of true, so an unset key means the page is enabled.
     */
    private static final String PREF_DISPLAY_CUSTOM_SCREEN = "pref_display_custom_screen";

    private LauncherClient mLauncherClient;
    Launcher mLauncher;
    /**
     * Set on a resume that follows onStart and cleared by onStop when not resumed, so it is true
     * from the first resume until the next stop; onHomeIntent hands it to hideOverlay.
     */
    private boolean mAlreadyOnHome;
    private boolean mResumed;
    private boolean mStarted;
    private LauncherClient.ClientOptions mClientOptions;
    /**
     * isShowing keeps onShow and onHide paired; isWaitLoading records that a show came before
     * enough cards were loaded so the UI handler replays it; isFromResume keeps that show's
     * argument for the replay.
     */
    private boolean isShowing;
    private boolean isWaitLoading;
    private boolean isFromResume;
    private OptionUpdateRunnable mOptionUpdateRunnalbe;
    LoadDataRunnable mLoadDataRunnalbe;
    /**
     * Bound to the model's worker looper; the option-update and load runnables are posted here, so
     * both run off the main thread, and onDestroy drops them together.
     */
    final Handler mWorkerHandler;

    private static final int MSG_NOTIFY_LIST_DATA_UPDATE = 1;
    private final Handler mUiHandler;
    /**
     * Replaced by reference in the client callbacks, then handed straight to the touch helper and
     * to the adapter through the UI handler.
     */
    List<BaseContentItemInfo> mDataList = new ArrayList<>();
    CustomContentAdapter mAdapter;
    CustomRecyclerTouchHelper mTouchHelperCallback;
    ItemTouchHelper mListTouchHelper;
    CustomContentRecyclerView mCustomContentRecyclerView;
    /**
     * Set when a permission request is denied or the dialog is cancelled; checkHasPermissions
     * consumes it once and lets the page show anyway. isGoToPermissionSetting marks that the
     * settings screen was opened, so the next onShow skips one prompt.
     */
    private boolean isRequestPermissionDeny;
    private boolean isGoToPermissionSetting;
    private AlertDialog dialog;
    private static final String TAG = "CustomContentLauncherCallbacks";
    /**
     * Time of the last accepted edit click in ms; because it starts at 0, the first click always
     * passes.
     */
    private long mLastClickEditTime = 0;
    /**
     * Pixel padding of one card; getScrollYDistance rejects a first visible view whose height is
     * at most twice this value.
     */
    private int mContentItemPadding;

    private static final int REQUEST_CODE_REQ_PERMISSIONS = 0x1001;

    public CustomContentLauncherCallbacks(Launcher launcher) {
        dialog = null;
        this.mLauncher = launcher;
        mWorkerHandler = new Handler(LauncherModel.getWorkerLooper());
        // Instance field initializers run before the constructor body, so mUiCallback is already
        // set when this main-thread handler is built.
        mUiHandler = new Handler(Looper.getMainLooper(), mUiCallback);
        mAdapter = new CustomContentAdapter(mLauncher);
        mTouchHelperCallback = new CustomRecyclerTouchHelper(mAdapter);
        // The touch helper callback wraps the adapter and receives each new list through setData,
        // so drag handling works on the same data the adapter shows.
        mListTouchHelper = new ItemTouchHelper(mTouchHelperCallback);
        SharedPreferences prefs = Utilities.getPrefs(mLauncher);
        // Registered here and unregistered in onDestroy, which stops the preferences from holding
        // this object and the launcher afterwards.
        prefs.registerOnSharedPreferenceChangeListener(this);
        mClientOptions = getClientOptions(prefs);
        // The client starts with the options read from the preference; later changes reach it
        // through updateClientOptions on the worker thread.
        mLauncherClient = new LauncherClient(mLauncher, this, mClientOptions);
        mLoadDataRunnalbe = new LoadDataRunnable(this);
        mOptionUpdateRunnalbe = new OptionUpdateRunnable(this);

        mContentItemPadding = mLauncher.getResources().getDimensionPixelSize(R.dimen.overlay_item_padding);
    }

    @Override
    public void preOnCreate() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLauncherClient.onCreate();
    }

    @Override
    public void preOnResume() {
    }

    @Override
    public void onDetachedFromWindow() {
        mLauncherClient.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        mLauncherClient.onAttachedToWindow();
    }

    @Override
    public void onResume() {
        // mResumed and mStarted mirror the activity so reconnectClient can replay onStart and
        // onResume to a new client.
        mResumed = true;
        if (mStarted) {
            mAlreadyOnHome = true;
        }
        mLauncherClient.onResume();
    }

    @Override
    public void onPause() {
        mResumed = false;
        mLauncherClient.onPause();
    }

    @Override
    public void onStart() {
        mStarted = true;
        mLauncherClient.onStart();
    }

    @Override
    public void onStop() {
        mStarted = false;
        if (!mResumed) {
            mAlreadyOnHome = false;
        }
        mLauncherClient.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        // Queued loads and list refreshes are dropped first, so none of them runs after mLauncher
        // is cleared below.
        mWorkerHandler.removeCallbacksAndMessages(null);
        mUiHandler.removeCallbacksAndMessages(null);
        // Each card releases its own resources before the shared list is emptied; the adapter and
        // touch helper are then pointed at the empty list, so no view keeps stale items.
        for (BaseContentItemInfo baseContentItemInfo : mDataList) {
            baseContentItemInfo.releaseAll();
        }
        mDataList.clear();
        if (mCustomContentRecyclerView != null) {
            mCustomContentRecyclerView.clearOnScrollListeners();
        }
        mAdapter.clearData(mDataList);
        mTouchHelperCallback.setData(mDataList);
        mAdapter.notifyDataSetChanged();
        Utilities.getPrefs(mLauncher).unregisterOnSharedPreferenceChangeListener(this);
        mLauncherClient.onDestroy();
        // With the launcher cleared, populateCustomContentContainer and its inflate task return
        // early from now on.
        mLauncher = null;
    }

    @Override
    public void onHomeIntent() {
        mLauncherClient.hideOverlay(mAlreadyOnHome);
    }

    @Override
    public boolean handleBackPressed() {
        return mLauncherClient.handleBackPressed();
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onLauncherProviderChange() {

    }

    @Override
    public boolean hasSettings() {
        return true;
    }

    @Override
    public boolean startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData) {
        return false;
    }

    @Override
    public View getQsbBar() {
        return null;
    }

    @Override
    public int getSearchBarHeight() {
        return 0;
    }

    @Override
    public Bundle getAdditionalSearchWidgetOptions() {
        return new Bundle();
    }

    @Override
    public List<ComponentKeyMapper<AppInfo>> getPredictedApps() {
        return null;
    }

    @Override
    public boolean shouldMoveToDefaultScreenOnHomeIntent() {
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the display toggle matters; other keys are ignored.
        if (PREF_DISPLAY_CUSTOM_SCREEN.equals(key)) {
            LauncherClient.ClientOptions clientOptions = getClientOptions(preferences);
            // Content is recreated only when the boolean actually flips; writing the same value
            // skips recreation but still logs below.
            if (mClientOptions == null || mClientOptions.options != clientOptions.options) {
                mClientOptions = clientOptions;
                reCreateCustomContent();
            }

            // Logs open or close to both analytics managers from the preference's current state,
            // on every write of this key.
            Context ctx = mLauncher.getBaseContext();
            if (Utilities.isDisplayCustomScreen(ctx)) {
                FireBaseManager.getInstance(ctx).log_setting(FireBase.Setting.SA_OPEN);
                DataHubManager.getInstance(ctx).log_setting(DataHub.Setting.SA_OPEN);
            } else {
                FireBaseManager.getInstance(ctx).log_setting(FireBase.Setting.SA_CLOSE);
                DataHubManager.getInstance(ctx).log_setting(DataHub.Setting.SA_CLOSE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Empty or missing arrays leave the deny flag unchanged.
        if (permissions == null || permissions.length <= 0)
            return;
        if (grantResults == null || grantResults.length <= 0)
            return;

        // A single denial in this request sets the flag, so the next show goes ahead without
        // asking again; a full grant, or a result for another request code, clears it.
        if (requestCode == REQUEST_CODE_REQ_PERMISSIONS) {
            for (int grant : grantResults) {
                if (grant == PackageManager.PERMISSION_DENIED) {
                    isRequestPermissionDeny = true;
                    return;
                }
            }
        }
        isRequestPermissionDeny = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onWorkspaceLockedChanged() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onInteractionBegin() {

    }

    @Override
    public void onInteractionEnd() {

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Hooks the launcher calls as the custom page appears, scrolls and hides; onShow passes the
     * show to the client only when data, permissions and the started state allow it.
     */
    Launcher.CustomContentCallbacks mCustomContentCallbacks = new Launcher.CustomContentCallbacks() {

        @Override
        public void onShow(boolean isFromResume) {
            CustomContentLauncherCallbacks.this.isFromResume = isFromResume;

            // Fewer than two cards means the data is not ready yet; the show is parked in
            // isWaitLoading, and the UI handler replays it once a list arrives.
            if (mDataList == null || mDataList.size() < 2) {
                isWaitLoading = true;
                return;
            }

            // If permissions are missing, a return from the settings screen only clears the flag
            // without prompting again; otherwise the permission flow starts. In both cases the
            // page is not shown this time.
            if (!checkHasPermissions()) {
                if (isGoToPermissionSetting) {
                    isGoToPermissionSetting = false;
                } else {
                    requestPermissions(true);
                }
                return;
            }

            // If already showing, or the activity is stopped, nothing is forwarded, which keeps
            // the client's onShow and onHide paired.
            if (isShowing || !mStarted) {
                return;
            }

            isShowing = true;
            mLauncherClient.onShow(isFromResume);
        }

        @Override
        public void onHide() {
            // Hiding cancels any parked show, so a late data load does not show a page the user
            // has already left.
            isWaitLoading = false;
            if (!isShowing) {
                return;
            }

            isShowing = false;
            mLauncherClient.onHide();
        }

        @Override
        public void onScrollProgressChanged(float progress) {
            mLauncherClient.onScrollProgressChanged(progress);
        }

        @Override
        public boolean isShowing() {
            return isShowing;
        }

        @Override
        public void onPackageChange() {
            mLauncherClient.onPackageChange();
        }

        @Override
        public boolean isScrollingAllowed() {
            return true;
        }
    };

    @Override
    public void onLoadAddedItemFinish(List<BaseContentItemInfo> data) {
        // Any refresh already queued is removed before a new one is sent, so a burst of loads
        // collapses into one adapter update. The touch helper gets the list at once, the adapter
        // only when the message runs on the main thread.
        this.mDataList = data;
        mUiHandler.removeMessages(MSG_NOTIFY_LIST_DATA_UPDATE);
        mUiHandler.sendEmptyMessage(MSG_NOTIFY_LIST_DATA_UPDATE);
        if (mTouchHelperCallback != null) {
            mTouchHelperCallback.setData(mDataList);
        }
    }

    @Override
    public void onPositionUpdate(List<BaseContentItemInfo> data) {
        this.mDataList = data;
        // Unlike onLoadAddedItemFinish, queued refreshes are not removed first, so each position
        // update sends its own message.
        mUiHandler.obtainMessage(MSG_NOTIFY_LIST_DATA_UPDATE).sendToTarget();
        
        if (mTouchHelperCallback != null) {
            mTouchHelperCallback.setData(mDataList);
        }
    }

    /**
     * Runs on the main thread: pushes the latest list to the adapter, then replays a parked show,
     * or goes straight to the permission flow if permissions are missing.
     */
    private final Handler.Callback mUiCallback = msg -> {
        if (msg.what == MSG_NOTIFY_LIST_DATA_UPDATE) {
            if (mAdapter != null) {
                mAdapter.setData(mDataList);
                mAdapter.notifyDataSetChanged();
            }

            if (isWaitLoading) {
                isWaitLoading = false;
                if (!checkHasPermissions()) {
                    requestPermissions(true);
                } else if (mCustomContentCallbacks != null) {
                    mCustomContentCallbacks.onShow(isFromResume);
                }
            }
        }
        return true;
    };

    @SuppressLint("StaticFieldLeak")
    @Override
    public void populateCustomContentContainer() {
        // After onDestroy there is no launcher to attach to, so nothing is built.
        if (mLauncher == null)
            return;
        mAdapter.setOnEditItemClick(this);
        // The panel is inflated on a pool thread, and onPostExecute does the view setup back on
        // the main thread. doInBackground copies mLauncher to a local so that its null check and
        // its use see the same value.
        AsyncTaskExecutors.createThreadPoolExecutor().submit("custom_content_init",
                new AsyncTask<Void, Void, CustomContentContainerView>() {
                    @Override
                    protected CustomContentContainerView doInBackground(Void... voids) {
                        Launcher launcher = mLauncher;
                        if (launcher == null)
                            return null;
                        return (CustomContentContainerView) LayoutInflater.from(launcher).inflate(R.layout.custom_content_panel, null, false);
                    }

                    @Override
                    protected void onPostExecute(CustomContentContainerView parent) {
                        super.onPostExecute(parent);
                        // The launcher may have been destroyed while the panel was inflating.
                        if (mLauncher == null)
                            return;
                        parent.setLauncher(mLauncher);
                        mCustomContentRecyclerView = parent.findViewById(R.id.list_content);
                        mCustomContentRecyclerView.setLayoutManager(new LinearLayoutManager(mLauncher));
                        mAdapter.setData(mDataList);
                        mCustomContentRecyclerView.setAdapter(mAdapter);
                        mListTouchHelper.attachToRecyclerView(mCustomContentRecyclerView);
                        mCustomContentRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mCustomContentRecyclerView) {
                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                            }
                        });
                        mTouchHelperCallback.setData(mDataList);

                        // Both search icons get the same square bounds from
                        // search_view_drawable_size, because setCompoundDrawablesRelative draws
                        // drawables at their existing bounds.
                        View searchView = parent.findViewById(R.id.search_layout);
                        Drawable drawableBlack = searchView.getResources().getDrawable(R.drawable.ic_allapps_search);
                        Drawable drawableWhite = searchView.getResources().getDrawable(R.drawable.ic_allapps_search_white);
                        int size = (int)searchView.getResources().getDimension(R.dimen.search_view_drawable_size);
                        drawableBlack.setBounds(0, 0, size, size);
                        drawableWhite.setBounds(0, 0, size, size);

                        // The two search inputs share one layout, and the scroll listener below
                        // cross-fades them. Each gets a touch area extended by
                        // search_extend_touch_size on every side, and each opens the launcher's
                        // search.
                        TextView searchInputWhite = searchView.findViewById(R.id.custom_search_box_input);

                        float customTouch = searchInputWhite.getResources().getDimension(R.dimen.search_extend_touch_size);
                        parent.setDispatchRange(searchInputWhite, customTouch, customTouch, customTouch, customTouch);
                        searchInputWhite.setOnClickListener(v -> {
                            mLauncher.openSearchViewFromCustom();
                        });

                        TextView searchInputBlack = searchView.findViewById(R.id.custom_search_box_input_white);
                        parent.setDispatchRange(searchInputBlack, customTouch, customTouch, customTouch, customTouch);
                        searchInputBlack.setOnClickListener(v -> {
                            mLauncher.openSearchViewFromCustom();
                        });

                        // Tint lists are applied only on Nougat and later; on older versions the
                        // icons are set untinted.
                        if (Utilities.ATLEAST_NOUGAT) {
                            searchInputWhite.setCompoundDrawableTintList(ColorStateList.valueOf(Color.WHITE));
                            searchInputBlack.setCompoundDrawableTintList(ColorStateList.valueOf(Color.BLACK));
                            searchInputWhite.setCompoundDrawablesRelative(drawableWhite, null, null, null);
                            searchInputBlack.setCompoundDrawablesRelative(drawableBlack, null, null, null);
                        } else {
                            searchInputWhite.setCompoundDrawablesRelative(drawableWhite, null, null, null);
                            searchInputBlack.setCompoundDrawablesRelative(drawableBlack, null, null, null);
                        }

                        // As the list moves away from its top, this listener fades
                        // searchInputWhite out and searchInputBlack in.
                        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                // A negative distance means the offset could not be measured, so
                                // the event is ignored.
                                int scrollYDistance = getScrollYDistance(recyclerView);
                                if (scrollYDistance < 0) {
                                    return;
                                }
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    // The distance is an int, so this holds only at 0, the top of
                                    // the list; the icons and tints are then set again once
                                    // scrolling stops there.
                                    if (scrollYDistance <= 0.008f) {
                                        if (Utilities.ATLEAST_NOUGAT) {
                                            searchInputWhite.setCompoundDrawableTintList(ColorStateList.valueOf(Color.WHITE));
                                            searchInputBlack.setCompoundDrawableTintList(ColorStateList.valueOf(Color.BLACK));
                                            searchInputWhite.setCompoundDrawablesRelative(drawableWhite, null, null, null);
                                            searchInputBlack.setCompoundDrawablesRelative(drawableBlack, null, null, null);
                                        } else {
                                            searchInputWhite.setCompoundDrawablesRelative(drawableWhite, null, null, null);
                                            searchInputBlack.setCompoundDrawablesRelative(drawableBlack, null, null, null);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                int scrollYDistance = getScrollYDistance(recyclerView);
                                if (scrollYDistance < 0) {
                                    return;
                                }
                                // At 0.008 per pixel the fade completes after 125 px; for example
                                // 50 px gives alpha 0.4, leaving searchInputWhite at 0.6 and
                                // searchInputBlack at 0.4.
                                float alpha = Math.min(Math.max(scrollYDistance * 0.008f, 0.0f), 1.0f);
                                searchInputWhite.setAlpha(1 - alpha);
                                searchInputBlack.setAlpha(alpha);
                                // A fully transparent input is set GONE so it no longer receives
                                // touches; the small threshold allows for float rounding near 0
                                // and 1.
                                if (1 - alpha <= 0.00001f) {
                                    searchInputWhite.setVisibility(View.GONE);
                                } else {
                                    searchInputWhite.setVisibility(View.VISIBLE);
                                }

                                if (alpha <= 0.00001f) {
                                    searchInputBlack.setVisibility(View.GONE);
                                } else {
                                    searchInputBlack.setVisibility(View.VISIBLE);
                                }
                            }
                        };

                        mCustomContentRecyclerView.addOnScrollListener(scrollListener);
                        // If adding the page throws, the scroll listener is removed again; the
                        // data load below is posted either way.
                        try {
                            mLauncher.addToCustomContentPage(parent, mCustomContentCallbacks, "");
                        } catch (RuntimeException e) {
                            mCustomContentRecyclerView.removeOnScrollListener(scrollListener);
                        }
                        // Removing before posting keeps at most one load queued on the worker.
                        mWorkerHandler.removeCallbacks(mLoadDataRunnalbe);
                        mWorkerHandler.post(mLoadDataRunnalbe);
                    }

                }, new Void[]{});
    }

    /**
     * Estimates how far the list has scrolled from its top, assuming every row is as tall as the
     * first visible one: position 2, height 300 px and top -50 give 2*300+50 = 650. It returns -1
     * when there is no layout manager or first view, or when that view is no taller than twice the
     * card padding.
     */
    final int getScrollYDistance(RecyclerView recycleView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recycleView.getLayoutManager();
        if (layoutManager == null) {
            return -1;
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
        if (firstView == null) {
            return -1;
        }
        int itemHeight = firstView.getHeight();
        if (itemHeight <= mContentItemPadding * 2) {
            return -1;
        }
        return firstVisiblePosition * itemHeight - firstView.getTop();
    }

    /**
     * Holds the callbacks weakly, so a runnable still queued on the worker does not keep them, or
     * the launcher they reference, from being collected; once the reference is cleared, run does
     * nothing.
     */
    private static class OptionUpdateRunnable implements Runnable {
        private WeakReference weakThis;

        OptionUpdateRunnable(CustomContentLauncherCallbacks activity) {
            weakThis = new WeakReference(activity);
        }

        @Override
        public void run() {
            if (weakThis == null || weakThis.get() == null) return;
            CustomContentLauncherCallbacks activity = (CustomContentLauncherCallbacks) weakThis.get();
            // mClientOptions is read when the runnable runs, so the latest preference value is
            // sent even after several quick changes.
            activity.mLauncherClient.updateClientOptions(activity.mClientOptions);
        }
    }

    /**
     * Uses the same weak pattern as OptionUpdateRunnable; run asks whichever client is current to
     * load, so after reconnectClient it reaches the new client.
     */
    static class LoadDataRunnable implements Runnable {
        private WeakReference weakThis;

        LoadDataRunnable(CustomContentLauncherCallbacks activity) {
            weakThis = new WeakReference(activity);
        }

        @Override
        public void run() {
            if (weakThis == null || weakThis.get() == null) return;
            CustomContentLauncherCallbacks cb = (CustomContentLauncherCallbacks) weakThis.get();
            cb.mLauncherClient.loadData();
        }
    }

    private LauncherClient.ClientOptions getClientOptions(SharedPreferences prefs) {
        // A missing key defaults to true, so the page stays on until it is turned off.
        boolean booleanValue = prefs.getBoolean(PREF_DISPLAY_CUSTOM_SCREEN, true);
        LauncherClient.ClientOptions options = new LauncherClient.ClientOptions(booleanValue);
        return options;
    }

    /**
     * Returns true when the page may show: no permission is required, only some distinct
     * permissions are missing, or a one-time pass is pending after a denial. Returns false with
     * fewer than two cards, or when every distinct required permission is missing. Example: with
     * three distinct permissions, two missing gives 2 != 3 and true; all three missing gives
     * false.
     */
    private boolean checkHasPermissions() {
        if (mDataList == null || mDataList.size() < 2)
            return false;

        // The pass is consumed here, so only the first check after a denial or cancel gets
        // through.
        if (isRequestPermissionDeny) {
            isRequestPermissionDeny = false;
            return true;
        }

        int notGranted = 0;
        // This list collects every distinct permission, granted or not, so its size is the total
        // that notGranted is compared with.
        List<String> deniedList = new ArrayList<>();
        for (BaseContentItemInfo baseContentItemInfo : mDataList) {
            for (String permission : baseContentItemInfo.requiredPermissions) {
                if (!deniedList.contains(permission)) {
                    deniedList.add(permission);
                    if(!PermissionUtil.hasPermission(mLauncher, permission)) {
                        notGranted++;
                    }
                }
            }
        }
        if(notGranted == 0 || notGranted != deniedList.size()) {
            return true;
        }
        return false;
    }

    private void requestPermissions(boolean isBtnSet) {
        // Nothing is requested while LauncherApplication.isInWallpaper reports true.
        if (mDataList == null || LauncherApplication.isInWallpaper()) return;

        List<String> deniedList = new ArrayList<>();
        for (BaseContentItemInfo baseContentItemInfo : mDataList) {
            for (String permission : baseContentItemInfo.requiredPermissions) {
                // Each missing permission is handled once; the first one for which the rationale
                // check returns false ends the walk and switches to the dialog (isBtnSet true) or
                // directly to settings.
                if (deniedList.contains(permission)) continue;
                if (!PermissionUtil.hasPermission(mLauncher, permission)) {
                    deniedList.add(permission);
                    if(!PermissionUtil.shouldShowRequestPermissionRationale(mLauncher, permission)) {
                        if (isBtnSet) {
                            showPermissionDialog();
                        } else {
                            gotoPermissionSettings();
                        }
                        return;
                    }
                }
            }
        }

        // Otherwise all missing permissions go out in one request, whose result comes back to
        // onRequestPermissionsResult under REQUEST_CODE_REQ_PERMISSIONS.
        if (!deniedList.isEmpty()) {
            int size = deniedList.size();
            PermissionUtil.requestPermissions(mLauncher, REQUEST_CODE_REQ_PERMISSIONS, deniedList.toArray(new String[size]));
        }
    }

    private void showPermissionDialog() {
        // An earlier dialog still on screen is dismissed, so only one is visible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mLauncher,
                R.style.launcher_alerts_dialog);
        // The dialog cannot be cancelled, so the user has to choose: cancel grants a one-time pass
        // and calls onShow(true), while set runs requestPermissions(false), which opens settings
        // or asks directly.
        builder.setCancelable(false).setTitle(R.string.permission_dialog_title)
                .setMessage(R.string.smart_assist_permission_dialog_msg)
                .setNegativeButton(R.string.permission_dialog_cancel,
                        (dialog, which) -> {
                            isRequestPermissionDeny = true;
                            mCustomContentCallbacks.onShow(true);
                        })
                .setPositiveButton(R.string.permission_dialog_set,
                        (dialog, which) -> requestPermissions(false));

        dialog = builder.create();
        dialog.show();
        // The button exists only after show, so its color is set afterwards; the Context call is
        // used on Nougat and later, the Resources call before that.
        if (Utilities.ATLEAST_NOUGAT) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mLauncher.getColor(R.color.gray));
        } else {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mLauncher.getResources().getColor(R.color.gray));
        }
    }

    private void gotoPermissionSettings() {
        // Set before launching, so the onShow that follows the return skips one prompt.
        isGoToPermissionSetting = true;
        // First tries the package installer's permission management screen; if that fails, the
        // error is logged and the general app details screen for this package opens instead.
        try {
            Intent intent = new Intent("android.intent.action.MANAGE_APP_PERMISSIONS");
            intent.setComponent(new ComponentName(
                    "com.google.android.packageinstaller",
                    "com.android.packageinstaller.permission.ui.ManagePermissionsActivity"));
            intent.putExtra("android.intent.extra.PACKAGE_NAME", mLauncher.getPackageName());

            mLauncher.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "gotoPermissionSettings Exception", e);
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", mLauncher.getPackageName(), null));
            mLauncher.startActivity(intent);
        }
    }

    /**
     * Synchronized: drops all cards, empties the adapter and touch helper, asks the launcher to
     * re-check whether the left page exists, then posts the new options to the worker after
     * removing any update still queued.
     */
    private synchronized void reCreateCustomContent() {
        for (BaseContentItemInfo baseContentItemInfo : mDataList) {
            baseContentItemInfo.releaseAll();
        }
        mDataList.clear();
        if (mAdapter != null) {
            mTouchHelperCallback.setData(mDataList);
            mAdapter.clearData(mDataList);
            mAdapter.notifyDataSetChanged();
        }

        mLauncher.invalidateHasCustomContentToLeft();
        mWorkerHandler.removeCallbacks(mOptionUpdateRunnalbe);
        mWorkerHandler.post(mOptionUpdateRunnalbe);
    }

    /**
     * Another launcher window (the wallpaper picker's) loaded the cards for itself and closed them:
     * this page takes a client again, with the activity's state, and loads its cards.
     */
    public void reconnectClient() {
        // Brings the new client to the activity's lifecycle point using mStarted and mResumed
        // before posting the load.
        mLauncherClient = new LauncherClient(mLauncher, this, mClientOptions);
        if (mStarted) {
            mLauncherClient.onStart();
        }
        if (mResumed) {
            mLauncherClient.onResume();
        }
        mWorkerHandler.post(mLoadDataRunnalbe);
    }

    @Override
    public boolean hasCustomContentToLeft() {
        if(mClientOptions == null) {
            return false;
        }
        // Follows the display preference; with no options there is no page.
        return mClientOptions.options;
    }

    @Override
    public void bindAllApplications(ArrayList<AppInfo> info) {
    }

    @Override
    public void finishBindingItems(boolean upgradePath) {

    }

    @Override
    public void onEditClick(View v) {
        long nowTime = System.currentTimeMillis();
        // Clicks within 600 ms of the last accepted one are ignored: after one accepted at 10000,
        // a click at 10400 is dropped and one at 10700 passes.
        if (nowTime - mLastClickEditTime < 600) {
            return;
        }
        mLastClickEditTime = nowTime;
        // Logs the edit to both analytics managers.
        FireBaseManager.getInstance(mLauncher).log_smartAssistant(FireBase.SA.EDIT);
        DataHubManager.getInstance(mLauncher).log_smartAssistant(DataHub.SA.EDIT);

        Intent intent = new Intent(mLauncher, SettingsActivity.class).setPackage(mLauncher.getPackageName());
        // Source bounds and launch options are both taken from the clicked view.
        intent.setSourceBounds(mLauncher.getViewBounds(v));
        intent.putExtra("intent_extra_fragment", 3);
        mLauncher.startActivity(intent, mLauncher.getActivityLaunchOptions(v));
    }

    @Override
    public void onLoadSettingsItemFinish(List<BaseContentItemInfo> data) {

    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {

    }
}
