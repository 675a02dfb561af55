package com.ralsadex.android.launcher;

import android.app.Application;

/**
 * The launcher's application class, named in the manifest.
 */
public class LauncherApplication extends Application {
}
