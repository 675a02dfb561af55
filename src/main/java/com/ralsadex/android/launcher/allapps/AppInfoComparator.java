package com.ralsadex.android.launcher.allapps;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;

import com.ralsadex.android.launcher.AppInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by title, then by component name; apps of the user's own profile come before the
 * same app of a work profile.
 */
public class AppInfoComparator implements Comparator<AppInfo> {

    protected final LabelComparator mLabelComparator = new LabelComparator();
    private final UserHandle mMyUser = Process.myUserHandle();

    public AppInfoComparator(Context context) {
    }

    @Override
    public int compare(AppInfo a, AppInfo b) {
        int result = mLabelComparator.compare(a.title == null ? null : a.title.toString(),
                b.title == null ? null : b.title.toString());
        if (result != 0) {
            return result;
        }
        if (a.componentName != null && b.componentName != null) {
            result = a.componentName.compareTo(b.componentName);
            if (result != 0) {
                return result;
            }
        }
        boolean aMine = mMyUser.equals(a.user);
        boolean bMine = mMyUser.equals(b.user);
        return aMine == bMine ? 0 : (aMine ? -1 : 1);
    }

    /**
     * Compares labels in the user's language, ignoring case; labels that start with a letter come
     * before the others, and a missing label comes last.
     */
    public static class LabelComparator implements Comparator<String> {
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(String a, String b) {
            if (a == null || b == null) {
                return a == b ? 0 : (a == null ? 1 : -1);
            }
            boolean aLetter = a.length() > 0 && Character.isLetter(a.codePointAt(0));
            boolean bLetter = b.length() > 0 && Character.isLetter(b.codePointAt(0));
            if (aLetter != bLetter) {
                return aLetter ? -1 : 1;
            }
            return mCollator.compare(a.toLowerCase(), b.toLowerCase());
        }
    }
}
