/*
 * Sorts apps labelled "#" ahead of all others, then by label, and finally by the inherited
 * AppInfoComparator order when labels tie.
 */
package com.ralsadex.android.launcher.mode;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.allapps.AppInfoComparator;

public class AppInfoNameAndLabelComparator extends AppInfoComparator {
    public AppInfoNameAndLabelComparator (Context context) {
        super(context);
    }

    @Override
    public int compare(AppInfo a, AppInfo b) {
        int result = 0;

        // "#"排在其他标签之前
        if (TextUtils.equals(a.mLabel, "#") && !TextUtils.equals(b.mLabel, "#")) {
            return -1;
        } else if (!TextUtils.equals(a.mLabel, "#") && TextUtils.equals(b.mLabel, "#")) {
            return 1;
        }

        // Also reached when both labels are "#", so such apps fall through to the label and base
        // comparisons.
        result = mLabelComparator.compare(a.mLabel, b.mLabel);
        if (result != 0) {
            return result;
        }
        return super.compare(a, b);
    }
}
