/*
 * Holds one app as a search result: launch data, a title and icon for display, and a match weight
 * that ranks it against other results. sortByWeight orders results by that weight, and
 * toComponentKey pairs the component with the user to identify the app.
 */
package com.ralsadex.android.launcher.search.app;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.UserHandle;

import com.ralsadex.android.launcher.search.base.BaseInfo;

import java.util.Comparator;

public class AppInfo extends BaseInfo {
    public String title;
    public Intent intent;
    public ComponentName componentName;
    public String category;
    public String categoryGroup;
    public Bitmap iconBitmap;
    public UserHandle user;
    /**
     * Starts at 0, the same value as WEIGHT_NOT_MATCH, until setMatchWeight is called.
     */
    public int matchWeight;

    public static int WEIGHT_NOT_MATCH = 0;
    public static int WEIGHT_MATCH_LD_TWO = 1;
    public static int WEIGHT_MATCH_LD_ONE = 2;
    public static int WEIGHT_FULL_MATCH = 3;
    public static int WEIGHT_START_FULL_MATCH = 4;


    public AppInfo(String title, Intent intent, ComponentName componentName, String category, String categoryGroup, Bitmap iconBitmap) {
        this.title = title;
        this.intent = intent;
        this.componentName = componentName;
        this.category = category;
        this.categoryGroup = categoryGroup;
        this.iconBitmap = iconBitmap;
        // Defaults to the current process's user. AppDataTransfer overwrites it after construction
        // when a user is given.
        this.user = android.os.Process.myUserHandle();
    }

    @Override
    public String toString() {
        // Calls toString on intent, componentName and iconBitmap, so it throws
        // NullPointerException if any of them is null.
        return "AppInfo{" +
                ", title='" + title +
                ", intent='" + intent.toString() +
                ", componentName=" + componentName.toString() +
                ", category=" + category +
                ", categoryGroup=" + categoryGroup +
                ", iconBitmap=" + iconBitmap.toString() +
                "}";
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public String getTitle() {
        return title;
    }

    public int getMatchWeight() {
        return matchWeight;
    }

    public void setMatchWeight(int matchWeight) {
        this.matchWeight = matchWeight;
    }

    public static class sortByWeight implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            AppInfo item1 = (AppInfo) o1;
            AppInfo item2 = (AppInfo) o2;
            // Sorts in descending order. For weights 1 and 4 it returns 3, so the weight-4 app
            // comes first.
            return item2.getMatchWeight() - item1.getMatchWeight();
        }
    }

    public ComponentKey toComponentKey() {
        return new ComponentKey(componentName, user);
    }
}
