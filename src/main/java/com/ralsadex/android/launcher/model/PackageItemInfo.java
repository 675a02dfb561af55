package com.ralsadex.android.launcher.model;

import com.ralsadex.android.launcher.ItemInfo;

/**
 * A package in the widget list: the header of the row that holds its widgets.
 */
public class PackageItemInfo extends ItemInfo {

    public final String packageName;

    public PackageItemInfo(String packageName) {
        this.packageName = packageName;
    }
}
