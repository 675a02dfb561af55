package com.ralsadex.android.launcher.compat;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.ralsadex.android.launcher.LauncherAppWidgetProviderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed widget providers, and the widgets bound to the launcher's widget ids.
 */
public class AppWidgetManagerCompat {

    private final Context mContext;
    private final AppWidgetManager mAppWidgetManager;

    /** A view of the system service for the context's application; cheap, so not kept. */
    public static AppWidgetManagerCompat getInstance(Context context) {
        return new AppWidgetManagerCompat(context.getApplicationContext());
    }

    private AppWidgetManagerCompat(Context context) {
        mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(context);
    }

    /** The provider bound to the widget id, or null when none is (any longer) installed. */
    public AppWidgetProviderInfo getAppWidgetInfo(int appWidgetId) {
        return mAppWidgetManager.getAppWidgetInfo(appWidgetId);
    }

    /** The provider bound to the widget id with its spans on the home grid, or null. */
    public LauncherAppWidgetProviderInfo getLauncherAppWidgetInfo(int appWidgetId) {
        AppWidgetProviderInfo info = getAppWidgetInfo(appWidgetId);
        return info == null ? null : LauncherAppWidgetProviderInfo.fromProviderInfo(mContext, info);
    }

    /** The widget providers installed in each profile of the user. */
    public List<AppWidgetProviderInfo> getAllProviders() {
        ArrayList<AppWidgetProviderInfo> providers = new ArrayList<>();
        for (UserHandle user : ((UserManager) mContext.getSystemService(Context.USER_SERVICE)).getUserProfiles()) {
            providers.addAll(mAppWidgetManager.getInstalledProvidersForProfile(user));
        }
        return providers;
    }

    /** Binds the widget id to the provider in its profile; false where the launcher may not bind widgets yet. */
    public boolean bindAppWidgetIdIfAllowed(int appWidgetId, AppWidgetProviderInfo info) {
        return mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.getProfile(), info.provider, null);
    }
}
