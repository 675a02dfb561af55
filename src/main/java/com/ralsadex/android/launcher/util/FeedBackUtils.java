/*
 * Abstract entry point for feedback and rate-us actions, whose concrete class is found at run time
 * by name.
 */
package com.ralsadex.android.launcher.util;

import android.content.Context;

import java.lang.reflect.Constructor;

public abstract class FeedBackUtils {

    protected static final String TAG = "FeedBackUtils";
    private static FeedBackUtils sInstance;
    private static boolean sInitialed;

    /**
     * Loads the class named after this one plus the suffix Impl through its public no-arg
     * constructor. If reflection fails, the error is swallowed and null is returned, and the next
     * call tries again.
     */
    public static synchronized FeedBackUtils getInstance() {
        if(sInstance == null){
            try {
                Class<?> localClass = Class.forName(FeedBackUtils.class.getName() + "Impl");
                Constructor<?> constructor = localClass.getConstructor();
                sInstance = (FeedBackUtils) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
            }
        }
        return sInstance;
    }

    public boolean showDisplayRateUsPref(Context c) {
        return false;
    }

    public abstract void rateUs(Context c);

    public abstract String getFeedBackTitle(Context c);

    public abstract void feedBack(Context c);
}
