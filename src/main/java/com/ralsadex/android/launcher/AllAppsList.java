package com.ralsadex.android.launcher;

import java.util.ArrayList;

/**
 * Every launchable app of the device, as the loader read them for the all-apps view.
 */
public class AllAppsList {

    public final ArrayList<AppInfo> data = new ArrayList<>();
}
