/*
 * Binds settings results into rows and builds the intent that opens one. bindView shows the title
 * and, under it, breadcrumb text made from the screen title, falling back to the summary.
 * getIntent is static, so callers can build the intent from a SettingsInfo without an adapter
 * instance.
 */
package com.ralsadex.android.launcher.search.settings;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralsadex.android.launcher.search.R;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.base.BaseRecycleAdapter;
import com.ralsadex.android.launcher.search.base.BaseViewHolder;
import com.ralsadex.android.launcher.search.util.Utilities;

import java.util.ArrayList;

/**
 * Settings results: the setting's title and the path of screens that holds it.
 */
public class SettingsSearchAdapter extends BaseRecycleAdapter {
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    private static final String SETTINGS_SUB_ACTIVITY = "com.android.settings.SubSettings";
    /**
     * Extra key under which the fragment's class name is passed to the Settings sub-activity.
     */
    private static final String EXTRA_SHOW_FRAGMENT = ":settings:show_fragment";

    public SettingsSearchAdapter(Context context, int listItemResID, ArrayList<? extends BaseInfo> list) {
        super(context, listItemResID, list);
    }

    @Override
    protected <T extends BaseInfo> void bindView(BaseViewHolder holder, T info) {
        SettingsInfo settingsInfo = (SettingsInfo) info;
        holder.setText(R.id.title, settingsInfo.title);
        String crumbs = Utilities.formateSettingCrumbs(settingsInfo.screenTitle);
        // When the crumbs come back null or empty, the summary is shown instead.
        holder.setText(R.id.description, TextUtils.isEmpty(crumbs) ? settingsInfo.summary : crumbs);
    }

    /**
     * The index row's own intent when it has an action, otherwise the Settings screen that hosts
     * the row's fragment.
     */
    public static Intent getIntent(SettingsInfo info) {
        Intent intent;
        if (!TextUtils.isEmpty(info.intentAction)) {
            intent = new Intent(info.intentAction);
            // The explicit component is set only when both package and class are present; with
            // just one of them, the intent stays implicit and resolves by its action alone.
            if (!TextUtils.isEmpty(info.intentTargetPackage) && !TextUtils.isEmpty(info.intentTargetClass)) {
                intent.setClassName(info.intentTargetPackage, info.intentTargetClass);
            }
        } else if (!TextUtils.isEmpty(info.className)) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(SETTINGS_PACKAGE, SETTINGS_SUB_ACTIVITY);
            intent.putExtra(EXTRA_SHOW_FRAGMENT, info.className);
        } else {
            // With neither an action nor a class name, the main Settings screen opens.
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
