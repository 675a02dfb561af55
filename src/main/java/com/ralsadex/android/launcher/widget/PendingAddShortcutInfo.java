package com.ralsadex.android.launcher.widget;

import com.ralsadex.android.launcher.ItemInfo;

/**
 * A shortcut that is being added from the widgets panel and has no item of its own yet; a drop
 * animates its picture as it is rather than as an icon.
 */
public class PendingAddShortcutInfo extends ItemInfo {
}
