/*
 * Empty common supertype for the search result items that adapters and callbacks hold.
 */
package com.ralsadex.android.launcher.search.base;

public class BaseInfo {
}
