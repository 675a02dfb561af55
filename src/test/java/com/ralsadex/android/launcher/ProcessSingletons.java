package com.ralsadex.android.launcher;

import com.ralsadex.android.launcher.appsuggest.AppSuggestManager;
import com.ralsadex.android.launcher.mode.LauncherModeManager;
import com.ralsadex.android.launcher.mode.SortTypeManager;
import com.ralsadex.android.launcher.theme.LauncherThemeManager;
import com.ralsadex.android.launcher.util.GridBackUpUtils;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** The launcher's process-wide singletons keep the application that made them; each test gets its own. */
public final class ProcessSingletons {

    private ProcessSingletons() {
    }

    public static void reset() {
        // The previous test's background work still holds the old singletons and reads shadows
        // that Robolectric resets after the test.
        try {
            TestApps.waitForSharedPool();
        } catch (Exception e) {
            throw new AssertionError("the shared thread pool did not become idle", e);
        }
        ReflectionHelpers.setStaticField(LauncherModeManager.class, "sIntance", null);
        ReflectionHelpers.setStaticField(LauncherThemeManager.class, "sIntance", null);
        ReflectionHelpers.setStaticField(SortTypeManager.class, "sInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(SortTypeManager.class, "sComparatorList").clear();
        ReflectionHelpers.setStaticField(AppSuggestManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AppSuggestManager.class, "sIsAppSuggestedEnabled", null);
        ReflectionHelpers.<List<?>>getStaticField(AppSuggestManager.class, "SUGGEST_APP_LIST_V1").clear();
        ReflectionHelpers.setStaticField(GridBackUpUtils.class, "sInstance", null);
    }
}
