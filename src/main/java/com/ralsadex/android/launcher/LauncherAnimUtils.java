package com.ralsadex.android.launcher;

import android.animation.AnimatorSet;

/**
 * Animation helpers of the launcher.
 */
public class LauncherAnimUtils {

    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }
}
