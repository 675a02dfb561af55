package com.ralsadex.android.launcher;

import tct.datahub.sdk.TctDataHubApp;

/**
 * The launcher's application class, named in the manifest. Starting it starts the DataHub SDK.
 */
public class LauncherApplication extends TctDataHubApp {
}
