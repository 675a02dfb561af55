package com.ralsadex.android.launcher.config;

/**
 * The build-time flags that FeatureFlags extends.
 */
abstract class BaseFlags {

    BaseFlags() {
    }
}
