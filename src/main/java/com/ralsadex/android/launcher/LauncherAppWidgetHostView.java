package com.ralsadex.android.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

/**
 * The view of a widget on the home screen; its provider info is a LauncherAppWidgetProviderInfo.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }
}
