package com.ralsadex.android.launcher.util;

/**
 * Hands out a value when it is asked for, not when it is made.
 */
public abstract class Provider<T> {

    public abstract T get();
}
