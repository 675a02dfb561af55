/*
 * Shows a single row of suggested app icons in a grid, one BubbleTextView per column.
 * initSuggestView copies the given apps, fillView creates or reuses a cached icon for each column
 * and places it, and bindViews applies the app data and hides unused slots. Listeners and text
 * color are attached only when an icon is first inflated, so the setters must be called before the
 * first initSuggestView. Clicks pass to the caller's listener and are then logged to two analytics
 * services according to mSuggestType. onMeasure fixes icons that were laid out before this view
 * had a width.
 */
package com.ralsadex.android.launcher.appsuggest;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridLayout;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.BubbleTextView;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.datahub.DataHub;
import com.ralsadex.android.launcher.datahub.DataHubManager;
import com.ralsadex.android.launcher.util.PackageUserKey;
import com.ralsadex.android.launcherfirebase.FireBase;
import com.ralsadex.android.launcherfirebase.FireBaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AppSuggestGroupView extends GridLayout {
    /**
     * These type values only choose which analytics event a click logs; SuggestTpye_None logs
     * nothing.
     */
    public static int SuggestTpye_None = 0;
    public static int SuggestTpye_SmartAssistant = 1;
    public static int SuggestTpye_Search = 2;
    public static int SuggestTpye_Drawer = 3;
    /**
     * Zero means no child layout was given, and then no icons are built or bound.
     */
    private int mChildLayoutId = 0;

    Launcher mLauncher;
    private OnClickListener mIconClickListener;
    private View.OnLongClickListener mIconLongClickListener;
    private View.OnFocusChangeListener mIconFocusListener;
    private int textColor = Color.WHITE;

    public int mSuggestType = SuggestTpye_None;

    public AppSuggestGroupView(Context context) {
        super(context);
        appInfos = new ArrayList<>();
        suggestItemView = new ArrayList<>();
    }

    public AppSuggestGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppSuggestGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AppSuggestGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        appInfos = new ArrayList<>();
        suggestItemView = new ArrayList<>();
    }

    public void setIconFocusListenerForChildren(View.OnFocusChangeListener listener) {
        this.mIconFocusListener = listener;
    }

    /**
     * The caller's listener runs first and the analytics logging follows. Icons that were already
     * inflated keep whatever listener they were given when created.
     */
    public void setIconClickListenerForChildren(OnClickListener onClickListener) {
        mIconClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
                if (mSuggestType == SuggestTpye_SmartAssistant) {
                    FireBaseManager.getInstance(getContext()).log_suggest(FireBase.Suggest.OPEN_BY_SA);
                    DataHubManager.getInstance(getContext()).log_suggest(DataHub.Suggest.OPEN_BY_SA);
                } else if (mSuggestType == SuggestTpye_Search) {
                    FireBaseManager.getInstance(getContext()).log_suggest(FireBase.Suggest.OPEN_BY_SEARCH);
                    DataHubManager.getInstance(getContext()).log_suggest(DataHub.Suggest.OPEN_BY_SEARCH);
                } else if (mSuggestType == SuggestTpye_Drawer) {
                    FireBaseManager.getInstance(getContext()).log_suggest(FireBase.Suggest.OPEN_BY_DRAWER);
                    DataHubManager.getInstance(getContext()).log_suggest(DataHub.Suggest.OPEN_BY_DRAWER);
                }
            }
        };
    }

    public void setmIconLongClickListenerForChildren(View.OnLongClickListener onLongClickListener) {
        mIconLongClickListener = onLongClickListener;
    }

    List<AppInfo> appInfos;
    List<BubbleTextView> suggestItemView;


    /**
     * A null or empty list returns at once, leaving the icons already shown untouched.
     */
    public void initSuggestView(List<AppInfo> appInfos, int childLayout) {
        if (appInfos == null || appInfos.isEmpty()) {
            return;
        }
        if (mLauncher == null) mLauncher = Launcher.getLauncher(getContext());
        mChildLayoutId = childLayout;
        // The list's contents are replaced rather than the field reassigned, so code that locks on
        // this list keeps locking the same object.
        synchronized (this.appInfos) {
            if (this.appInfos == null) {
                this.appInfos = new ArrayList<AppInfo>();
            }
            if (appInfos != null && !appInfos.isEmpty()) {
                this.appInfos.clear();
                this.appInfos.addAll(appInfos);
            }
        }


        // Children are detached without requesting a layout; fillView then finds the cached icons
        // parentless and adds them back.
        removeAllViewsInLayout();
        if (mChildLayoutId != 0) {
            fillView();
        }
        if (!this.appInfos.isEmpty()) {
            bindViews();
        }

        invalidate();

    }

    /**
     * Rebinds the current app list to the existing icons without rebuilding them.
     */
    public void notifyDataChange() {
        bindViews();
        invalidate();
    }

    /**
     * Icons are cached by column index, so after the first call the same views are reused and only
     * new columns inflate.
     */
    private void fillView() {
        /**
         * 1 row
         */
        for (int column = 0; column < getColumnCount(); column++) {
            BubbleTextView itemView = null;
            synchronized (suggestItemView) {
                if (column < suggestItemView.size()) {
                    itemView = this.suggestItemView.get(column);
                }
                if (itemView == null) {
                    itemView = (BubbleTextView) LayoutInflater.from(getContext()).inflate(mChildLayoutId, this, false);
                    itemView.setLineSpacing(0, 0.9f);
                    itemView.setTextColor(textColor);
                    itemView.setOnClickListener(mIconClickListener);
                    itemView.setOnLongClickListener(mIconLongClickListener);
                    itemView.setLongPressTimeout(ViewConfiguration.getLongPressTimeout());
                    itemView.setOnFocusChangeListener(mIconFocusListener);
                    this.suggestItemView.add(itemView);

                }
            }
            LayoutParams lp = new GridLayout.LayoutParams();
            // Every icon goes in the grid's last row, with weight 1 so the columns share the width
            // evenly.
            lp.rowSpec = GridLayout.spec(getRowCount() - 1, 1, 1f);
            lp.columnSpec = GridLayout.spec(column, 1, 1f);
            lp.height = mLauncher.getDeviceProfile().allAppsCellHeightPx;
            // Each column takes an equal share, for example 1080 px across 5 columns gives 216 px.
            // Before the first measure this is 0, which onMeasure later corrects.
            lp.width = getMeasuredWidth() / getColumnCount();
            // An icon still attached only gets new params; one that was detached is added back.
            if (itemView.getParent() != null) {
                itemView.setLayoutParams(lp);
            } else {
                addView(itemView, lp);
            }


        }
    }

    private void bindViews() {
        if (mChildLayoutId == 0) return;
        if (suggestItemView.isEmpty()) fillView();
        // This expects at least getColumnCount() cached icons. With 5 columns and 3 apps, icons 0
        // to 2 are shown and icons 3 and 4 become INVISIBLE, so they keep their space and the
        // shown icons stay in their columns.
        for (int i = 0; i < getColumnCount(); i++) {
            BubbleTextView icon = suggestItemView.get(i);
            if (i < appInfos.size()) {
                icon.applyFromApplicationInfo(appInfos.get(i));
                icon.setVisibility(VISIBLE);
            } else {
                icon.setVisibility(INVISIBLE);
            }

        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Reports true as soon as any icon says the device profile changed.
     */
    public boolean isDeviceProfileChanged() {
        for (BubbleTextView icon : suggestItemView) {
            if (icon.isDeviceProfileChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only icons that report a change are refreshed, after the row requests a new layout.
     */
    public void onDeviceProfileChanged() {
        requestLayout();
        for (BubbleTextView icon : suggestItemView) {
            if (icon.isDeviceProfileChanged()) {
                icon.onDeviceProfileChanged();
            }
        }
    }

    public void setSuggestType(int type) {
        this.mSuggestType = type;
    }

    /**
     * A single key object is refilled for each icon to avoid allocating one per icon, so the set
     * lookup depends on PackageUserKey equality. Badges are only switched on here, never cleared.
     */
    public void updateSuggestAppBadged(Set<PackageUserKey> updatedBadgeInfos) {
        PackageUserKey suggestPackageUserKey = new PackageUserKey(null, null);
        synchronized (suggestItemView) {
            // Iterable.forEach needs Android N; the loop in the other branch does the same work on
            // older versions.
            if (Utilities.ATLEAST_NOUGAT) {
                suggestItemView.forEach(icon -> {
                    if (icon.getTag() != null) {
                        suggestPackageUserKey.updateFromItemInfo((ItemInfo) icon.getTag());
                        if (updatedBadgeInfos.contains(suggestPackageUserKey)) {
                            icon.applyBadgeState(true);
                        }
                    }
                });
            } else {
                for (BubbleTextView icon : suggestItemView) {
                    if (icon.getTag() != null) {
                        suggestPackageUserKey.updateFromItemInfo((ItemInfo) icon.getTag());
                        if (updatedBadgeInfos.contains(suggestPackageUserKey)) {
                            icon.applyBadgeState(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An icon with a measured width of 0 was laid out before this view had a width. It gets
        // its share of the row and is measured again with exact-size specs from
        // getChildMeasureSpec.
        for (BubbleTextView child : suggestItemView) {
            if (child.getMeasuredWidth() == 0) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                layoutParams.width = getMeasuredWidth() / getColumnCount();
                child.setWidth(layoutParams.width);
                child.setLayoutParams(layoutParams);

                child.measure(
                        getChildMeasureSpec(widthMeasureSpec, 0, layoutParams.width),
                        getChildMeasureSpec(heightMeasureSpec, 0, layoutParams.height));
            }
        }
    }

}
