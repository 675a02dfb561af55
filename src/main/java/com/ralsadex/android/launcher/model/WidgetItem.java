package com.ralsadex.android.launcher.model;

import android.os.UserHandle;

import com.ralsadex.android.launcher.LauncherAppWidgetProviderInfo;

/**
 * A widget in the widget list: its label, size in cells and profile, and the provider that the panel places.
 */
public class WidgetItem {

    public final UserHandle user;
    public final String label;
    public final int spanX;
    public final int spanY;
    public LauncherAppWidgetProviderInfo widgetInfo;

    public WidgetItem(UserHandle user, String label, int spanX, int spanY) {
        this.user = user;
        this.label = label;
        this.spanX = spanX;
        this.spanY = spanY;
    }
}
