/*
 * Pairs a package's info with its widget list for one list row; titleSectionName is the only field
 * that can change after construction.
 */
package com.ralsadex.android.launcher.widget;

import com.ralsadex.android.launcher.model.PackageItemInfo;
import com.ralsadex.android.launcher.model.WidgetItem;

import java.util.ArrayList;

public class WidgetListRowEntry {
    public final PackageItemInfo pkgItem;
    public final ArrayList<WidgetItem> widgets;
    public String titleSectionName;

    public WidgetListRowEntry(PackageItemInfo pkgItem, ArrayList<WidgetItem> widgets) {
        this.pkgItem = pkgItem;
        this.widgets = widgets;
    }

    @Override
    public String toString() {
        // Gives the package name and widget count, such as "pkg:3".
        return pkgItem.packageName + ":" + widgets.size();
    }
}
