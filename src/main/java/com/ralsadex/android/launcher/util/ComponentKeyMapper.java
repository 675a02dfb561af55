package com.ralsadex.android.launcher.util;

/**
 * Points at an item of type T (a predicted app) by its component.
 */
public class ComponentKeyMapper<T> {
}
