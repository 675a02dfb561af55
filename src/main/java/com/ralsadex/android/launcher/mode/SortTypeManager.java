/*
 * Keeps the app drawer's sort order. It reads and saves the chosen type in shared preferences
 * under "sort_by", keeps one comparator per type, shows a radio-button dialog for picking a type,
 * and tells registered listeners when the order changes. A single instance, built from the
 * application context, comes from getInstance. A radio check goes to changeSortType, which either
 * applies the type at once or, for usage sorting without usage-access permission, first hands a
 * permission request two runnables. Comparators with sort data report back through
 * onSortDataUpdated, which re-sends the current type to listeners.
 */
package com.ralsadex.android.launcher.mode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.allapps.AppInfoComparator;
import com.ralsadex.android.launcher.appsuggest.AppSuggestManager;
import com.ralsadex.android.launcher.datahub.DataHub;
import com.ralsadex.android.launcher.datahub.DataHubManager;
import com.ralsadex.android.launcherfirebase.FireBase;
import com.ralsadex.android.launcherfirebase.FireBaseManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SortTypeManager implements SortDataCallBack.OnSortDataUpdateListener {
    public static final String TAG = "SortTypeManager";
    public static final int SORT_TYPE_NAME = 0;
    public static final int SORT_TYPE_NAME_LABEL = 1;
    public static final int SORT_TYPE_USAGE = 2;
    public static final int SORT_TYPE_INSTALL_UPDATE_TIME = 3;
    public static final int SORT_TYPE_ICON_COLOR = 4;
    /**
     * One comparator per sort type, created on first request by getComparator. The map is static,
     * so it is shared beyond any one instance; writes and the app-list walk lock on the map
     * itself.
     */
    private static final Map<Integer, AppInfoComparator> sComparatorList = new HashMap<>();
    public static final String SORT_TYPE_PREFERENCE_KEY = "sort_by";
    private static SortTypeManager sInstance;
    /**
     * Built once by initSortTypeSelectorDialog and reused until clearSortTypeSelectorData or
     * onDestroy sets it to null, so the next show builds a new one with a fresh activity context.
     */
    Dialog mSortTypeDialog;
    /**
     * A HashSet, so adding the same listener twice registers it once, and the order of
     * notification is not fixed.
     */
    Set<SortTypeChangeListener> sortTypeChangeListeners = new HashSet<>();
    private Context mContext;
    RadioGroup mSortTypeGroup;
    /**
     * Cached sort type. Null means it has not yet been read from preferences; getSortType fills it
     * and changeSortType overwrites it.
     */
    Integer sSortType;

    /**
     * The instance keeps only the application context, so it never holds on to the activity passed
     * in.
     */
    public static synchronized SortTypeManager getInstance(Context appContext) {
        if (sInstance == null) {
            sInstance = new SortTypeManager(appContext.getApplicationContext());
        }
        return sInstance;
    }

    private SortTypeManager(Context context) {
        mContext = context;
    }

    /**
     * Dropping the reference makes the next tryShowSortTypeSelector inflate a fresh dialog through
     * initSortTypeSelectorDialog.
     */
    public void clearSortTypeSelectorData() {
        tryDismissSortTypeSelector();
        mSortTypeDialog = null;
    }

    /**
     * A showing dialog is dismissed first, and then init is skipped because a dialog already
     * exists. Returns true when show was called, and false when no dialog exists or it still
     * reports showing.
     */
    public boolean tryShowSortTypeSelector(View anchorView, boolean isRtl, Context activityContext) {
        if (!tryDismissSortTypeSelector()) {// selector should not show before dismiss
            initSortTypeSelectorDialog(activityContext);
        }

        if (mSortTypeDialog != null && !mSortTypeDialog.isShowing()) {
            mSortTypeDialog.show();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a showing dialog was dismissed; a missing or hidden dialog gives
     * false.
     */
    public boolean tryDismissSortTypeSelector() {
        if (mSortTypeDialog != null && mSortTypeDialog.isShowing()) {
            mSortTypeDialog.dismiss();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Does nothing while a dialog exists, so the first activity context used stays inside the
     * dialog until the reference is cleared.
     */
    public void initSortTypeSelectorDialog(Context activityContext) {
        if (mSortTypeDialog == null) {
            // Inflated without a parent, so the wrap-content params are given through
            // setContentView below instead.
            View layout = LayoutInflater.from(activityContext).inflate(R.layout.sort_type_selector, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setMinimumWidth(mContext.getResources().getDimensionPixelSize(
                    R.dimen.all_apps_sort_type_dialog_width));
            mSortTypeDialog = new Dialog(activityContext);
            mSortTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSortTypeDialog.setContentView(layout, layoutParams);

            // Direction comes from the activity's configuration. In RTL the window is anchored
            // top-right, so lp.x then counts from the right edge and the start margin applies on
            // both sides.
            int layoutDirection = activityContext.getResources().getConfiguration().getLayoutDirection();
            boolean isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
            Window window = mSortTypeDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = isRtl ? (Gravity.TOP | Gravity.RIGHT) : Gravity.TOP | Gravity.LEFT;
            lp.x = mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_sort_type_dialog_marginStart);
            lp.y = mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_sort_type_dialog_marginTop);
            window.setAttributes(lp);
            // A color value of 0 makes the window background transparent, leaving only the
            // layout's own background visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            mSortTypeGroup = layout.findViewById(R.id.selectGroup);

            // The current type is checked before the change listener is attached, so the initial
            // check does not trigger changeSortType.
            final int sortType = getSortType(activityContext);
            mSortTypeGroup.check(sortTypeToViewId(sortType));
            mSortTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The radio button is looked up and its checked state tested before
                    // changeSortType runs.
                    RadioButton rb = (RadioButton) group.findViewById(checkedId);
                    if (rb.isChecked()) {
                        // Dismisses only on a true result; for usage without permission,
                        // changeSortType has already dismissed the dialog and returns false.
                        if (changeSortType(viewIdToSortType(checkedId), activityContext)) {
                            tryDismissSortTypeSelector();
                        }
                    }
                }
            });

            mSortTypeGroup.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // When the group leaves its window, a still-showing dialog is dismissed; any
                    // exception thrown by dismiss is swallowed.
                    if (mSortTypeDialog != null && mSortTypeDialog.isShowing()) {
                        try {
                            mSortTypeDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks the type up in the cache and builds it on a miss. A type outside 0–4 leaves comparator
     * null, and that null is stored and returned. Comparators that are AppInfoSortTypeComparator
     * get this manager as a data-update listener, so their updates reach onSortDataUpdated.
     */
    public AppInfoComparator getComparator(int sortType) {
        AppInfoComparator comparator = sComparatorList.get(sortType);
        if (comparator == null) {
            switch (sortType) {
                case SORT_TYPE_NAME:
                    comparator = new AppInfoComparator(mContext);
                    break;
                case SORT_TYPE_NAME_LABEL:
                    comparator = new AppInfoNameAndLabelComparator(mContext);
                    break;
                case SORT_TYPE_USAGE:
                    comparator = new AppInfoUsageComparator(mContext);
                    break;
                case SORT_TYPE_INSTALL_UPDATE_TIME:
                    comparator = new AppInfoUpdateTimeComparator(mContext);
                    break;
                case SORT_TYPE_ICON_COLOR:
                    comparator = new AppInfoIconColorComparator(mContext);
                    break;
            }
            synchronized (sComparatorList) {
                sComparatorList.put(sortType, comparator);
            }
            if (comparator instanceof AppInfoSortTypeComparator) {
                ((AppInfoSortTypeComparator) comparator).addOnSortDataUpdateListener(this);
            }
        }
        return comparator;
    }

    public AppInfoComparator getComparator() {
        // Uses the application context for the preference read.
        return getComparator(getSortType(mContext));
    }

    /**
     * Only the first call reads preferences, with name sort as the default. A stored usage type
     * falls back to name when usage access is missing, but the preference is not rewritten. For
     * example, with 2 stored and the permission revoked, the result is 0 and the preference still
     * holds 2.
     */
    public int getSortType(Context context) {
        if (sSortType == null) {
            sSortType = Utilities.getPrefs(context).getInt(SORT_TYPE_PREFERENCE_KEY, SORT_TYPE_NAME);
            if (sSortType == SORT_TYPE_USAGE && !AppSuggestManager.hasUsageAccessPermission(mContext)) {
                sSortType = SORT_TYPE_NAME;
            }
        }
        return sSortType;
    }

    public boolean isSortTypeGroupBySection() {
        // Reads the field directly and unboxes it, so getSortType or changeSortType must have set
        // it first.
        return sSortType == SORT_TYPE_NAME_LABEL;
    }

    /**
     * Returns true when the change ran now, and false when it waits on a usage-access request.
     */
    public boolean changeSortType(int sortType, Context activityContext) {
        final int type = sortType;

        final Runnable sortTypeChanger = new Runnable() {
            @Override
            public void run() {
                // A repeat of the current type does nothing: no save, no notify, no logging.
                if (sSortType == type) return;
                sSortType = type;
                // apply() writes the preference asynchronously, while the in-memory field changes
                // at once.
                Utilities.getPrefs(mContext).edit().putInt(SortTypeManager.SORT_TYPE_PREFERENCE_KEY, type).apply();

                // sSortType has just been set, so this returns the new type's comparator. If that
                // comparator reports its data as not updated, the runnable stops after saving the
                // type, and listeners hear of it later through onSortDataUpdated.
                AppInfoComparator comparator = getComparator();

                // only change type until the data updated
                if (comparator instanceof SortDataCallBack
                        && !((SortDataCallBack) comparator).isDataUpdated()) return;

                // before send sort type change event, update the data of the comparator
                if (comparator instanceof AppInfoSortTypeComparator) {
                    // The comparator's data is refreshed and its listener notified before
                    // sort-type listeners below are told, so they sort against current data.
                    AppInfoSortTypeComparator appInfoSortTypeComparator = (AppInfoSortTypeComparator) comparator;
                    appInfoSortTypeComparator.updateData();
                    appInfoSortTypeComparator.notifyListener();
                }

                notifySortTypeChange(type);
                // Add sort order change info (FireBase)
                int statsTypeValue = -1;
                // Maps the type to its analytics constant. Any other value keeps -1, and then
                // nothing is logged.
                switch (type) {
                    case SortTypeManager.SORT_TYPE_NAME:
                        statsTypeValue = FireBase.Drawer.SORT_BY_NAME;
                        break;
                    case SortTypeManager.SORT_TYPE_NAME_LABEL:
                        statsTypeValue = FireBase.Drawer.SORT_BY_LABEL;
                        break;
                    case SortTypeManager.SORT_TYPE_USAGE:
                        statsTypeValue = FireBase.Drawer.SORT_BY_USAGE;
                        break;
                    case SortTypeManager.SORT_TYPE_INSTALL_UPDATE_TIME:
                        statsTypeValue = FireBase.Drawer.SORT_BY_INSTALL;
                        break;
                    case SortTypeManager.SORT_TYPE_ICON_COLOR:
                        statsTypeValue = FireBase.Drawer.SORT_BY_COLOR;
                        break;
                }

                if (statsTypeValue != -1)
                    FireBaseManager.getInstance(mContext).log_drawer(statsTypeValue);

                // Add sort order change info (Data Hub)
                int dataHubTypeValue = -1;
                // Same mapping as above, but to the data-hub constants, with -1 again meaning
                // nothing is logged.
                switch (type) {
                    case SortTypeManager.SORT_TYPE_NAME:
                        dataHubTypeValue = DataHub.Drawer.SORT_BY_NAME;
                        break;
                    case SortTypeManager.SORT_TYPE_NAME_LABEL:
                        dataHubTypeValue = DataHub.Drawer.SORT_BY_LABEL;
                        break;
                    case SortTypeManager.SORT_TYPE_USAGE:
                        dataHubTypeValue = DataHub.Drawer.SORT_BY_USAGE;
                        break;
                    case SortTypeManager.SORT_TYPE_INSTALL_UPDATE_TIME:
                        dataHubTypeValue = DataHub.Drawer.SORT_BY_INSTALL;
                        break;
                    case SortTypeManager.SORT_TYPE_ICON_COLOR:
                        dataHubTypeValue = DataHub.Drawer.SORT_BY_COLOR;
                        break;
                }

                if (dataHubTypeValue != -1)
                    DataHubManager.getInstance(mContext).log_drawer(dataHubTypeValue);
            }
        };

        // grant usage access permission to sort by usage
        if (type == SortTypeManager.SORT_TYPE_USAGE && !AppSuggestManager.hasUsageAccessPermission(activityContext)) {
            // The selector is closed before the permission prompt appears.
            tryDismissSortTypeSelector();
            // The first runnable runs the full change. The second re-checks the radio button for
            // the current type unless that type is already usage.
            AppSuggestManager.getInstance(activityContext).
                    askUserToGrantUsageAccessPermission(activityContext, mContext.getString(R.string.usage_access_reason_sort_apps_in_usage), new Runnable() {
                        @Override
                        public void run() {
                            sortTypeChanger.run();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (sSortType != SortTypeManager.SORT_TYPE_USAGE) {
                                mSortTypeGroup.check(sortTypeToViewId(sSortType));
                            }
                        }
                    });
            // False keeps the check listener from dismissing the selector a second time.
            return false;
        }

        sortTypeChanger.run();
        return true;
    }

    @Override
    public void onSortDataUpdated() {
        // A comparator finished updating its data. The dialog is closed and the current type
        // re-sent, so listeners re-sort even though the type itself did not change.
        tryDismissSortTypeSelector();
        if(sSortType != null)
            notifySortTypeChange(sSortType);
    }

    /**
     * Passes the new app list to every cached install/update-time comparator while holding the map
     * lock. The Nougat branch uses Map.forEach, which needs API 24; the other branch walks the key
     * set with the same effect.
     */
    public void onAppListChange(List<AppInfo> apps) {
        synchronized (sComparatorList) {
            if (Utilities.ATLEAST_NOUGAT) {
                sComparatorList.forEach((integer, comparator) -> {
                    if (comparator instanceof AppInfoUpdateTimeComparator) {
                        AppInfoUpdateTimeComparator updateTimeComparator = (AppInfoUpdateTimeComparator) comparator;
                        updateTimeComparator.updateData(apps);
                    }
                });
            } else {
                for (Integer integer : sComparatorList.keySet()) {
                    AppInfoComparator comparator = sComparatorList.get(integer);
                    if (comparator instanceof AppInfoUpdateTimeComparator) {
                        AppInfoUpdateTimeComparator updateTimeComparator = (AppInfoUpdateTimeComparator) comparator;
                        updateTimeComparator.updateData(apps);
                    }
                }
            }
        }
    }

    /**
     * Drops the dialog references and clears the listeners of install-time comparators, keeping
     * this manager registered; the comparator cache itself is kept.
     */
    public void onDestroy() {
        mSortTypeDialog = null;
        mSortTypeGroup = null;
        // Map.forEach needs API 24, so older versions walk the key set instead; both branches do
        // the same work.
        if (Utilities.ATLEAST_NOUGAT) {
            sComparatorList.forEach((integer, comparator) -> {
                if (comparator instanceof AppInfoUpdateTimeComparator) {
                    AppInfoUpdateTimeComparator timeComparator = (AppInfoUpdateTimeComparator) comparator;
                    timeComparator.clearOnSortDataUpdateListener();
                    timeComparator.addOnSortDataUpdateListener(this);
                }
            });
        } else {
            for (Integer integer : sComparatorList.keySet()) {
                AppInfoComparator comparator = sComparatorList.get(integer);
                if (comparator instanceof AppInfoUpdateTimeComparator) {
                    AppInfoUpdateTimeComparator appInfoUpdateTimeComparator = (AppInfoUpdateTimeComparator) comparator;
                    appInfoUpdateTimeComparator.clearOnSortDataUpdateListener();
                    appInfoUpdateTimeComparator.addOnSortDataUpdateListener(this);
                }
            }
        }
    }

    public void addSortTypeChangeListener(SortTypeChangeListener sortTypeChangeListener) {
        sortTypeChangeListeners.add(sortTypeChangeListener);
    }

    public void removeSortTypeChangeListener(SortTypeChangeListener sortTypeChangeListener) {
        sortTypeChangeListeners.remove(sortTypeChangeListener);
    }


    /**
     * Iterates the listeners directly, so a listener that adds or removes listeners during this
     * call would change the set while it is being walked.
     */
    private void notifySortTypeChange(int sortType) {
        for (SortTypeChangeListener sortTypeChangeListener : sortTypeChangeListeners) {
            sortTypeChangeListener.onSortTypeChange(sortType);
        }
    }

    /**
     * Any type other than 1–4 maps to the name button, including 0 and unknown values.
     */
    public static int sortTypeToViewId(int sortType) {
        switch (sortType) {
            case SortTypeManager.SORT_TYPE_NAME_LABEL:
                return R.id.sort_order_selection_nameAndLabel;
            case SortTypeManager.SORT_TYPE_USAGE:
                return R.id.sort_order_selection_usage;
            case SortTypeManager.SORT_TYPE_INSTALL_UPDATE_TIME:
                return R.id.sort_order_selection_installTime;
            case SortTypeManager.SORT_TYPE_ICON_COLOR:
                return R.id.sort_order_selection_color;
        }
        return R.id.sort_order_selection_name;
    }

    /**
     * Unknown view ids fall back to name sort. For types 0–4, sortTypeToViewId and this method are
     * exact inverses.
     */
    public static int viewIdToSortType(int viewId) {
        int type = SortTypeManager.SORT_TYPE_NAME;
        switch (viewId) {
            case R.id.sort_order_selection_nameAndLabel:
                type = SortTypeManager.SORT_TYPE_NAME_LABEL;
                break;
            case R.id.sort_order_selection_usage:
                type = SortTypeManager.SORT_TYPE_USAGE;
                break;
            case R.id.sort_order_selection_installTime:
                type = SortTypeManager.SORT_TYPE_INSTALL_UPDATE_TIME;
                break;
            case R.id.sort_order_selection_color:
                type = SortTypeManager.SORT_TYPE_ICON_COLOR;
                break;
        }
        return type;
    }

    /**
     * Called once per notification with the new type. It can also receive the unchanged current
     * type again through onSortDataUpdated, so implementations should accept repeats.
     */
    public interface SortTypeChangeListener {
        void onSortTypeChange(int sortType);
    }
}
