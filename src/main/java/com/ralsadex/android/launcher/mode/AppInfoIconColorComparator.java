/*
 * Orders apps by the dominant colour of their icons, read per component and user from the shared
 * IconCache as a Float array. Apps without colour data sort after those with it, and two such apps
 * tie. Otherwise entries 3, 0, 2 and 1 decide in turn, each consulted only when all earlier ones
 * tie.
 */
package com.ralsadex.android.launcher.mode;

import android.content.Context;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.IconCache;
import com.ralsadex.android.launcher.LauncherAppState;

public class AppInfoIconColorComparator extends AppInfoSortTypeComparator {
    protected final NumberComparator mNumberComparator = new NumberComparator();
    protected final NumberComparatorReversed mNumberComparatorReversed =
            new NumberComparatorReversed();

    IconCache mIconCache;

    public AppInfoIconColorComparator(Context context) {
        super(context);
        mIconCache = LauncherAppState.getInstance(context).getIconCache();
    }

    @Override
    public int compare(AppInfo left, AppInfo right) {
        Float[] hsvl = mIconCache.getHsvOfDomainColor(left.componentName, left.user);
        Float[] hsvr = mIconCache.getHsvOfDomainColor(right.componentName, right.user);
        if (hsvl != null && hsvr == null) {
            return -1;
        }
        if (hsvl == null && hsvr != null) {
            return 1;
        }
        if (hsvl == null && hsvr == null) {
            return 0;
        }

        // Precondition: each non-null array holds at least four entries, or this indexing throws.
        int diff = mNumberComparator.compare(hsvl[3], hsvr[3]);

        // hue
        if (diff == 0) {
            diff = mNumberComparatorReversed.compare(getShiftedHue(hsvl[0]), getShiftedHue(hsvr[0]));
        }

        // value
        if (diff == 0) {
            diff = mNumberComparator.compare(hsvl[2], hsvr[2]);
        }

        // saturation
        if (diff == 0) {
            diff = mNumberComparator.compare(hsvl[1], hsvr[1]);
        }

        return diff;
    }

    /**
     * Rotates hue by 293 on the 0–360 circle before comparing, so 67 maps to 0, 100 to 33 and 0 to
     * 293, which moves where the hue ordering wraps.
     */
    private float getShiftedHue(float hue) {
        return (hue + 293) % 360;
    }
}
