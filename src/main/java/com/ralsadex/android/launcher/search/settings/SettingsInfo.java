/*
 * A plain holder of one settings result; SettingsSearchAdapter reads its package-private fields
 * directly, both for display and to build the launch intent.
 */
package com.ralsadex.android.launcher.search.settings;

import com.ralsadex.android.launcher.search.base.BaseInfo;

/**
 * One row of the Settings app's search index: what it shows and the screen it opens.
 */
public class SettingsInfo extends BaseInfo {
    String title;
    String summary;
    String screenTitle;
    String className;
    /**
     * A non-empty intentAction decides the launch; the target package and class are used only when
     * both are set.
     */
    String intentAction;
    String intentTargetPackage;
    String intentTargetClass;

    public SettingsInfo(String title, String summary, String screenTitle, String className,
            String intentAction, String intentTargetPackage, String intentTargetClass) {
        this.title = title;
        this.summary = summary;
        this.screenTitle = screenTitle;
        this.className = className;
        this.intentAction = intentAction;
        this.intentTargetPackage = intentTargetPackage;
        this.intentTargetClass = intentTargetClass;
    }
}
