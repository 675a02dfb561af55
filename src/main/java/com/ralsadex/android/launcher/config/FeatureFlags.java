/*
 * Holds compile-time boolean switches in a non-instantiable class; GO_DISABLE_BLUR is set once at
 * class load from a ROM check, and when true it turns off all wallpaper blurring.
 */
package com.ralsadex.android.launcher.config;

import com.ralsadex.android.launcher.common_lib.RomUtils;

/**
 * Class to manage the build time feature flags.
 */
public final class FeatureFlags extends BaseFlags {

    public static final boolean APP_SUGGEST_ENGINE_V1 = true;

    public static final boolean NOTIFICATION_DOT_PRE_O = false;

    public static final boolean GO_DISABLE_BLUR = RomUtils.isSmartisan();

    private FeatureFlags() {}
}
