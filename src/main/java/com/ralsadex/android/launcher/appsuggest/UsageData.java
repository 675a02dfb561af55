/*
 * Holds a package name together with its launch count.
 */
package com.ralsadex.android.launcher.appsuggest;

class UsageData{
    String packageName;
    long launchedCount;
}
