/*
 * Orders widget items for display. Items belonging to this process's user profile come first, then
 * items are ordered by label with a locale-aware Collator, then by area (spanX * spanY) ascending,
 * with equal areas ordered by spanY.
 */
package com.ralsadex.android.launcher.widget;

import android.os.Process;
import android.os.UserHandle;

import com.ralsadex.android.launcher.model.WidgetItem;

import java.text.Collator;
import java.util.Comparator;

public class WidgetItemComparator implements Comparator<WidgetItem> {
    private final UserHandle mMyUserHandle;
    private final Collator mCollator;

    public WidgetItemComparator() {
        mMyUserHandle = Process.myUserHandle();
        mCollator = Collator.getInstance();
    }

    @Override
    public int compare(WidgetItem a, WidgetItem b) {
        // Order by the current user profile first
        boolean aIsCurrentUserProfile = mMyUserHandle.equals(a.user);
        boolean bIsCurrentUserProfile = mMyUserHandle.equals(b.user);
        // True only when exactly one item is in the current profile; if both or neither are, the
        // label decides.
        if (aIsCurrentUserProfile ^ bIsCurrentUserProfile) {
            return aIsCurrentUserProfile ? -1 : 1;
        }

        // Order by widget label
        int labelCompareResult = mCollator.compare(a.label, b.label);
        if (labelCompareResult != 0) {
            return labelCompareResult;
        }

        // Order by area
        int areaA = a.spanX * a.spanY;
        // For example, 4x1 and 2x2 both have area 4, so spanY 1 versus 2 puts 4x1 first; a 3x2
        // item (area 6) follows both.
        int areaB = b.spanX * b.spanY;
        if (areaA == areaB) {
            return Integer.compare(a.spanY, b.spanY);
        } else {
            return Integer.compare(areaA, areaB);
        }
    }
}
